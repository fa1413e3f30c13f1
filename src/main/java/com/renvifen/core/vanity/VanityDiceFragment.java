/*
 * Lists one user's vanity dice in a pull-to-refresh ListView of fixed-width rows, with an optional
 * header above it. The user comes from the "key.user_id" argument or onBundle, and defaults to the
 * signed-in user. Setting the user asks VanityItemManager to acquire that user's dice, and results
 * arrive as VanityItemChangeEvents on the event bus. Each matching event replaces the locked,
 * unlocked and featured lists, refills the rows list the adapter reads, and rebuilds the header.
 */
package com.renvifen.core.vanity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class VanityDiceFragment extends BaseFragment implements OnRefreshListener {

    private long userId;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Handed to the adapter once, so refreshAdapter clears and refills this same list rather than
     * replacing it.
     */
    private List<VanityDiceRowData> rows = new ArrayList<VanityDiceRowData>();
    private List<VanityItem> lockedDice;
    private List<VanityItem> unlockedDice;
    private List<VanityItem> featuredDice = new ArrayList<VanityItem>();

    private VanityDiceHeader header;
    private View root;
    private View noDiceTextView;
    private ListView vanityDiceGridView;
    /**
     * Static cache shared by every instance; 0 means not yet computed.
     */
    private static int numColumns;
    private ModelDrivenBaseAdapter<VanityItem> vanityDiceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        root = inflater.inflate(R.layout.fragment_vanity_dice, null, false);
        vanityDiceGridView = (ListView) root.findViewById(R.id.vanity_dice_grid);
        noDiceTextView = root.findViewById(R.id.no_dice);
        pullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.ptrLayout);
        return root;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);

        vanityDiceAdapter = VanityDiceAdapterFactory.newInstance((BaseActivity) getActivity(), rows);

        // Registered before setUserId starts the acquire request, so a change event answering it
        // finds the fragment subscribed.
        registerForEvents();
        if(getArguments() == null) {
            setUserId(Preferences.getInstance().getUserId());
        } else {
            setUserId(getArguments().getLong("key.user_id"));
        }
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        setupHeader();
        vanityDiceGridView.setAdapter(vanityDiceAdapter);

        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);

        // Clears any refresh indicator left from setup; later refreshes are closed in
        // onEventMainThread.
        pullToRefreshLayout.setRefreshComplete();
    }

    /**
     * Rebuilds the header each time; removing the old one first keeps repeated calls from stacking
     * headers.
     */
    private void setupHeader() {
        if (header != null) {
            vanityDiceGridView.removeHeaderView(header);
        }
        // The signed-in user with no featured dice gets no header at all.
        if (userId == Preferences.getInstance().getUserId()
                && (featuredDice == null || featuredDice.size() == 0)) {
            return;
        }
        header = new VanityDiceHeader(getActivity());
        if (userId == Preferences.getInstance().getUserId()) {
            header.setTitle(Res.capsString(R.string.featured_dice, 2));
            // Three slots: fewer featured dice leave empty slots, and extra ones are still passed
            // along for the detail dialog.
            header.setItems(featuredDice, 3, userId);
        } else {
            DicePlayer opponent = DicePlayer.getDicePlayerFromUserId(userId);
            // Uses the opponent's display name in the title when known, otherwise a generic title.
            // If no DicePlayer is found, the header still appears, with the title and no die slot.
            String title = opponent != null && opponent.getDisplayName() != null
                    ? Res.phrase(R.string.fragment_vanity_dice_xs_active_dice).put("name", opponent.getDisplayName()).format().toString()
                    : Res.capsString(R.string.their_active_dice, 2);
            header.setTitle(title);
            if (opponent != null) {
                List<VanityItem> items = new ArrayList<>();
                VanityItem equippedItem = VanityItemManager.getInstance().getEquippedVanityItemForPlayer(opponent, VanityDomain.VanityDice);
                items.add(equippedItem);
                header.setItems(items, 1, userId);
            }
        }
        vanityDiceGridView.addHeaderView(header);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForEvents();
    }

    /**
     * Row width comes from getNumColumns. The signed-in user's rows include both unlocked and
     * locked dice; another user's rows include only unlocked dice.
     */
    private void refreshAdapter() {
        rows.clear();
        if (Preferences.getInstance().getUserId() == userId) {
            rows.addAll(VanityDiceAdapterFactory.convertToRows(userId, unlockedDice, lockedDice, getNumColumns(getActivity())));
        } else {
            rows.addAll(VanityDiceAdapterFactory.convertToRows(userId, unlockedDice, getNumColumns(getActivity())));
        }
        vanityDiceAdapter.notifyDataSetChanged();
        setupHeader();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(VanityItemManager.VanityItemChangeEvent event) {
        // Every registered fragment receives every change event, so each keeps only events for its
        // own user; in a paired view, each side ignores the other's.
        if(event.getUserId() == userId) {
            // Expired dice are dropped from the locked and featured lists but not from the
            // unlocked list. Featured dice are refilled into the same list the header reads, and a
            // null featured list leaves it empty.
            lockedDice = FP.filter(VanityItemManager.expiredDiceExclusionFilter, event.getLockedItems());
            unlockedDice = event.getUnlockedItems();
            featuredDice.clear();
            if (event.getFeaturedItems() != null) {
                featuredDice.addAll(FP.filter(VanityItemManager.expiredDiceExclusionFilter, event.getFeaturedItems()));
            }
            refreshAdapter();

            // The empty message appears only on another user's page; the signed-in user's list is
            // never swapped for it.
            if (userId != Preferences.getInstance().getUserId() && unlockedDice.size() == 0) {
                noDiceTextView.setVisibility(View.VISIBLE);
                vanityDiceGridView.setVisibility(View.GONE);
            } else {
                noDiceTextView.setVisibility(View.GONE);
                vanityDiceGridView.setVisibility(View.VISIBLE);
            }
        }
        // Ends the pull-to-refresh on any change event, whichever user it concerns.
        if (pullToRefreshLayout != null)
            pullToRefreshLayout.setRefreshComplete();
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Reuses an existing arguments bundle so other arguments survive; the id is read in
     * onRootCreated.
     */
    public VanityDiceFragment withUserId(long userId) {

        Bundle args;

        if(getArguments() != null)
            args = getArguments();
        else
            args = new Bundle();

        args.putLong("key.user_id", userId);
        setArguments(args);
        return this;
    }

    private void setUserId(long userId) {
        this.userId = userId;
        VanityItemManager.getInstance().acquireUnlockedVanityDiceForUser(userId);
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // A missing key falls back to the signed-in user.
        long newUserId = bundle.getLong("key.user_id", Preferences.getInstance().getUserId());
        setUserId(newUserId);
    }

    /**
     * Computed once and then reused. Large tablets get 5 columns; otherwise the screen width in dp
     * is divided by 70 and truncated, so 1080 px at density 3 is 360 dp, which gives 5. A result
     * of 0 (under 70 dp) fails the positive-value guard, so it is recomputed on the next call.
     */
    public static int getNumColumns(Activity activity) {
        if (numColumns > 0) return numColumns;
        if(Config.isLargeTablet()) {
            numColumns = 5;
        }
        else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            float density  = activity.getResources().getDisplayMetrics().density;
            float dpWidth  = outMetrics.widthPixels / density;
            numColumns = (int) (dpWidth / 70);
        }

        return numColumns;
    }

    /**
     * Forces achievement and vanity item updates; the spinner stops in onEventMainThread when a
     * change event arrives.
     */
    @Override
    public void onRefreshStarted(View view) {
        AchievementManager.getInstance().update(true);
        VanityItemManager.getInstance().update();
    }
}
