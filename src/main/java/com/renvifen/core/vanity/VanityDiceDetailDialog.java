/*
 * A full-screen pager dialog with one detail page per vanity die for a given user. The static show
 * method packs the items, the starting item and the user id into arguments, and onCreate unpacks
 * them. onViewCreated builds the pages and jumps to the starting item. When the local user views a
 * page whose item is new, the item is marked seen and a refresh is flagged. Dismissing then posts
 * a change event. Detail views step the pager through onPrevious and onNext.
 */
package com.renvifen.core.vanity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class VanityDiceDetailDialog extends DialogFragment implements DialogActionListener {
    public static final String TAG = VanityDiceDetailDialog.class.getName() + "-tag";
    private static final String ARG_VANITY_ITEMS = "vanityItems";
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_CURRENT_ITEM = "currentItem";

    private ViewPager viewPager;
    private List<VanityItem> vanityItems;
    private long userId;
    private VanityItem currentItem;
    /**
     * Set when any item is marked seen, and read in onDismiss to decide whether to post a change
     * event.
     */
    private boolean refreshOnDismiss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);

        Bundle bundle = getArguments();
        // show always supplies these arguments. Without them, vanityItems stays null and the
        // pager's getCount would throw.
        if (bundle != null) {
            vanityItems = bundle.getParcelableArrayList(ARG_VANITY_ITEMS);
            currentItem = bundle.getParcelable(ARG_CURRENT_ITEM);
            userId = bundle.getLong(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_vanity_dice_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager)view.findViewById(R.id.vanity_dice_detail_view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return vanityItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                VanityItem vanityItem = vanityItems.get(position);

                VanityDiceDetailView vanityDiceDetailView = (VanityDiceDetailView) View.inflate(getActivity(), R.layout.vanity_dice_detail_view, null);
                vanityDiceDetailView.setDetails(vanityItem, userId);
                vanityDiceDetailView.setActionListener(VanityDiceDetailDialog.this);
                // The first page hides its previous arrow and the last page hides its next arrow;
                // a single-item list hides both on the same page.
                if (position == 0) {
                    vanityDiceDetailView.hidePreviousArrow();
                }
                if (position == vanityItems.size() - 1) {
                    vanityDiceDetailView.hideNextArrow();
                }

                // The view is added to the container and also returned as the page key, which
                // matches the identity check in isViewFromObject.
                container.addView(vanityDiceDetailView);
                return vanityDiceDetailView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }
        });

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                VanityItem currentlyViewingVanityItem = vanityItems.get(position);
                // Only the local user's items are marked seen, so browsing another user's dice
                // changes nothing.
                if (Preferences.getInstance().getUserId() == userId) { // this only applies to the local user
                    if (VanityItemManager.getInstance().isItemNew(currentlyViewingVanityItem)) {
                        VanityItemManager.getInstance().markItemAsSeen(currentlyViewingVanityItem);
                        refreshOnDismiss = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        // The listener is attached before the jump below, so a move to a nonzero page reports its
        // selection through it.
        viewPager.setOnPageChangeListener(pageChangeListener);
        if (currentItem != null) {
            // indexOf relies on VanityItem equality. If the item is not in the list, the index is
            // -1 and the pager clamps it to page 0.
            viewPager.setCurrentItem(vanityItems.indexOf(currentItem));
        }
        if (viewPager.getCurrentItem() == 0 && !vanityItems.isEmpty()) {
            // ViewPager doesn't report the page it starts on, so select it here.
            pageChangeListener.onPageSelected(0);
        }
    }

    /**
     * Returns silently if the activity is null, finishing or destroyed. The list is copied into an
     * ArrayList because the bundle stores that type.
     */
    public static void show(BaseActivity activity, long userId, List<VanityItem> vanityItems, VanityItem currentItem) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        VanityDiceDetailDialog vanityDiceDetailDialog = new VanityDiceDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_VANITY_ITEMS, new ArrayList<>(vanityItems));
        bundle.putParcelable(ARG_CURRENT_ITEM, currentItem);
        bundle.putLong(ARG_USER_ID, userId);
        vanityDiceDetailDialog.setArguments(bundle);
        try {
            vanityDiceDetailDialog.show(activity.getSupportFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            // the dialog can't be shown in the activity's current state; skip it
        }
    }

    @Override
    public void onPrevious() {
        // An animated step of one page, called by the detail views through DialogActionListener.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    @Override
    public void onNext() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The event is posted before super.onDismiss, and only when some item was marked seen.
        if (refreshOnDismiss) {
            Application.getEventBus().post(new VanityItemManager.VanityItemChangeEvent());
        }
        super.onDismiss(dialog);
    }
}
