/*
 * Splits unlocked and locked vanity dice into grid rows tagged with a group. It also builds a
 * grouped adapter that orders rows by group rank, then by the rows' own ordering, and puts a
 * header above each group. Unlocked dice belong to the local-user group when the id matches the
 * stored user id. Otherwise they go in a rank-1 group named after the other user. Locked dice
 * always go in the rank-2 group.
 */
package com.renvifen.core.vanity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VanityDiceAdapterFactory {
    /**
     * A null or empty list contributes nothing. Each non-empty list is cut into rows by fromList
     * using columnCount, and unlocked rows are appended before locked rows.
     */
    public static List<VanityDiceRowData> convertToRows(long userId, List<VanityItem> unlockedList, List<VanityItem> lockedDice, int columnCount) {
        List<VanityDiceRowData> list = new ArrayList<>();
        if (unlockedList != null && unlockedList.size() > 0) {
            VanityGroup group;
            if (userId == Preferences.getInstance().getUserId()) {
                group = VanityGroup.YourDice;
            } else {
                String userDisplayName;
                // The name is used only when both the user and its display name exist. It fills
                // the phrase's "name" placeholder, and otherwise the generic caps string is used.
                if (User.get(userId) != null && User.get(userId).getDisplayName() != null) {
                    userDisplayName = Res.phrase(R.string.fragment_vanity_dice_xs_dice_collection).put("name", User.get(userId).getDisplayName()).format().toString();
                } else {
                    userDisplayName = Res.capsString(R.string.their_dice_collection, 2);
                }
                // Rank 1 matches YourDice, so another user's collection also sorts ahead of locked
                // dice.
                group = new VanityGroup(userDisplayName, 1);
            }
            list.addAll(VanityDiceRowData.fromList(userId, unlockedList, columnCount, group));
        }

        if (lockedDice != null && lockedDice.size() > 0) {
            list.addAll(VanityDiceRowData.fromList(userId, lockedDice, columnCount, VanityGroup.LockedDice));
        }
        return list;
    }

    /**
     * Same as the full overload with no locked dice.
     */
    public static List<VanityDiceRowData> convertToRows(long userId, List<VanityItem> list, int columnCount) {
        return convertToRows(userId, list, null, columnCount);
    }

    public static ModelDrivenBaseAdapter newInstance(BaseActivity context, List<VanityDiceRowData> models) {
        VanityDiceViewProvider vanityDiceViewProvider = new VanityDiceViewProvider();
        // The comparator decides row and group order, and the group provider renders one header
        // per group.
        return new GroupableAdapter<>(context, models, vanityDiceViewProvider, getGroupComparator(), getGroupProvider());
    }


    private static ModelDrivenViewProvider<VanityGroup, View> getGroupProvider() {
        return new ModelDrivenViewProviderImpl<VanityGroup, View>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Arrays.asList(R.layout.contact_alphabet_divider_center);
            }

            @Override
            public int getLayout(VanityGroup group) {
                return R.layout.contact_alphabet_divider_center;
            }

            @Override
            protected void onPostRecycle(View view, ViewGroup viewGroup, VanityGroup group) {
                // The header layout's root is expected to be a LinearLayout whose first child is a
                // TextView; any other shape throws ClassCastException here.
                LinearLayout headerView = (LinearLayout)view;
                TextView header = (TextView)headerView.getChildAt(0);
                header.setText(group.getGroupName());
            }
        };
    }

    /**
     * Groups compare by rank alone, and rows within a group use VanityDiceRowData's own compareTo.
     */
    private static GroupComparator<VanityDiceRowData, VanityGroup> getGroupComparator() {
        return new GroupComparatorImpl<VanityDiceRowData, VanityGroup>() {
            @Override
            public VanityGroup getGroup(VanityDiceRowData contact) {
                return contact.getVanityGroup();
            }

            @Override
            protected int groupCompare(VanityGroup before, VanityGroup after) {
                return before.compareTo(after);
            }

            @Override
            protected int itemCompare(VanityDiceRowData before, VanityDiceRowData after) {
                return before.compareTo(after);
            }
        };
    }

    /**
     * Ordering looks only at rank. YourDice (1) sorts before LockedDice (2), and a named group for
     * another user also has rank 1.
     */
    public static class VanityGroup implements Comparable<VanityGroup> {
        /**
         * These constants read resources when the class loads, so the application context must
         * already be available.
         */
        public static final VanityGroup YourDice = new VanityGroup(Res.getString(R.string.your_dice_collection), 1);
        public static final VanityGroup LockedDice = new VanityGroup(Application.getContext().getResources().getString(R.string.locked_dice), 2);
        private String groupName;
        private final int rank;

        VanityGroup(String groupName, int rank) {
            this.groupName = groupName;
            this.rank = rank;
        }

        public String getGroupName() {
            return groupName;
        }

        @Override
        public int compareTo(VanityGroup vanityGroup) {
            // Boxes rank to reuse Integer.compareTo. Ranks 1 versus 2 give a negative result,
            // which puts the first group first.
            return ((Integer) rank).compareTo(vanityGroup.rank);
        }
    }

    public static class VanityDiceViewProvider extends ModelDrivenPopulatableProvider<VanityDiceRowData, VanityItemGridRow> {
        @Override
        protected List<Integer> defineLayouts() {
            return Arrays.asList(R.layout.vanity_dice_grid_row);
        }

        @Override
        public int getLayout(VanityDiceRowData vanityItem) {
            // we only ever want one kind of row.
            return R.layout.vanity_dice_grid_row;
        }
    }
}
