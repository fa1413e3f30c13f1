/*
 * Shows the current season's progress screen: a header whose expanded and collapsed sizes it
 * measures, above one list. The list's first row holds badges for completed levels, and the locked
 * tiers follow under a "next level" divider. Once the root view exists, the season is read from
 * BiggestWinner and laid out. A one-time layout pass then pushes the list down by the header's
 * height, and list scroll offsets are passed to the header. The season is re-read on each
 * BiggestWinnerUpdatedEvent while the fragment is registered, and when the header reports that the
 * season ended; a null season sends the user to the home screen.
 */
package com.renvifen.core.biggestwinner.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.BiggestWinnerUpdatedEvent;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.biggestwinner.views.BiggestWinnerHeaderView;
import com.renvifen.core.biggestwinner.views.ExtendedListView;
import com.renvifen.core.biggestwinner.views.ExtendedOnScrollListener;
import com.renvifen.core.biggestwinner.views.TierView;
import com.renvifen.core.invite.widgets.BiggestWinnerLevelDrawable;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class BiggestWinnerFragment extends BaseFragment implements BiggestWinnerHeaderView.SeasonEndListener {
    private BiggestWinnerHeaderView headerView;
    private ExtendedListView listView;
    /**
     * Last season given to setSeason while attached; the leaderboard click handler set in
     * onRootCreated reads it.
     */
    private SeasonAndProgress season;
    private Button leaderboardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated without a parent, so the root's layout_* attributes from XML are not applied.
        return inflater.inflate(R.layout.fragment_biggest_winner, null);
    }
    
    @Override
    public void onRootCreated(final View view, Bundle savedInstanceState) {
        // Waits for the first layout pass, because the header has no measured height before then.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes, including the one setPadding below
                // triggers, don't run this again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this); // unregister
                headerView.computeExpandedAndCollapsed();
                int headerViewHeight = headerView.getHeight();
                // A top padding equal to the header height makes the first row start just below
                // the header. setSelectionFromTop then places item 0 at that offset. For example,
                // a 200px header gives 200px of padding and puts item 0 at y=200.
                listView.setPadding(listView.getPaddingLeft(), headerViewHeight, listView.getPaddingRight(), listView.getPaddingBottom());
                listView.setSelectionFromTop(0, headerViewHeight);
            }
        });
        
        leaderboardButton = (Button)view.findViewById(R.id.leaderboardsButton);
        listView = (ExtendedListView)view.findViewById(R.id.listView);
        headerView = (BiggestWinnerHeaderView)view.findViewById(R.id.header);
        headerView.setSeasonEndListener(this);
        // Must follow the three lookups above, because setLayoutSeason uses the button, the list
        // and the header.
        setSeason(BiggestWinner.getCurrentSeason());
                
        // Installed after setSeason above, so it replaces the listener setLayoutSeason just set.
        // Any later setSeason call replaces this one in turn.
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (season != null) {
                    Intents.Builder intent = new Intents.Builder("biggestWinnerLeaderboard.VIEW");
                    intent.add("season.id", season.getSeason().getSeasonId());
                    startActivity(intent.toIntent());
                }
            }
        });
        
        listView.setOnScrollListener(new ExtendedOnScrollListener() {
            @Override
            protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scroll) {
                // scroll is the list offset worked out by ExtendedOnScrollListener; the header
                // adjusts itself to it.
                headerView.setScroll(scroll);
            }
        });
        
        // Registered last, after the views exist, so an event can't reach setSeason before they
        // are assigned.
        Application.getEventBus().register(this);
    }
    
    @Override
    public void onDestroyView() {
        // Unregistered before the views are torn down, so no update event touches a destroyed
        // view.
        Application.getEventBus().unregister(this);
        super.onDestroyView();
    }
    
    /**
     * Does nothing when detached, because building adapters and intents needs the activity. In
     * that case the season field also keeps its old value.
     */
    private void setSeason(SeasonAndProgress seasonAndProgress) {
        if (getActivity() != null) {
            season = seasonAndProgress;
            if (season == null) {
                setNoSeason();
            } else {
                setLayoutSeason(seasonAndProgress);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.BIGGEST_WINNER));
    }

    /**
     * Rebuilds the whole adapter on every call. The click listener here uses the season passed in,
     * not the field.
     */
    private void setLayoutSeason(final SeasonAndProgress seasonAndProgress) {
        leaderboardButton.setVisibility(View.VISIBLE);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seasonAndProgress != null) {
                    Intents.Builder intent = new Intents.Builder("biggestWinnerLeaderboard.VIEW");
                    intent.add("season.id", seasonAndProgress.getSeason().getSeasonId());
                    startActivity(intent.toIntent());
                }
            }
        });
        headerView.setSeason(seasonAndProgress);

        // First section: one fixed view of completed-level badges, built once per layout.
        ModelDrivenBaseAdapter<Tier> completedAdapter = new SingleViewAdapter<>(inflateCompletedLevels(seasonAndProgress));

        // The order of this list decides which tier is marked as next.
        final List<Tier> lockedTiers = seasonAndProgress.getLockedTiers();
        ModelDrivenBaseAdapter<Tier> nextAdapter = new GroupableAdapter<Tier, TierView, Integer, ViewGroup>(
                getActivity(),
                lockedTiers,
                new ModelDrivenPopulatableProvider<Tier, TierView>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        return Arrays.asList(R.layout.view_list_row_biggest_winner_tier);
                    }

                    @Override
                    public int getLayout(Tier seasonAndProgress) {
                        return R.layout.view_list_row_biggest_winner_tier;
                    }

                    @Override
                    protected void onPostRecycle(TierView view, ViewGroup parent, Tier item) {
                        // Progress is applied before super.onPostRecycle and the next flag after
                        // it. Only the tier at index 0 of lockedTiers gets next=true. indexOf uses
                        // equals, so two equal tiers would both report the first index.
                        view.setSeasonProgress(seasonAndProgress.getSeasonProgress());
                        super.onPostRecycle(view, parent, item);
                        view.setNext(lockedTiers.indexOf(item) == 0);
                    }
                },
                new GroupComparatorImpl<Tier, Integer>() {
                    @Override
                    public Integer getGroup(Tier item) {
                        return 1;
                    }

                    @Override
                    protected int groupCompare(Integer lhs, Integer rhs) {
                        return 0;
                    }

                    @Override
                    protected int itemCompare(Tier lhs, Tier rhs) {
                        return 0;
                    }
                },
                new ModelDrivenViewProviderImpl<Integer, ViewGroup>() {
                    @Override
                    protected List<Integer> defineLayouts() {
                        return Arrays.asList(R.layout.contact_alphabet_divider_center);
                    }

                    @Override
                    public int getLayout(Integer integer) {
                        return R.layout.contact_alphabet_divider_center;
                    }

                    @Override
                    protected void onPostRecycle(ViewGroup view, ViewGroup parent, Integer oldGroup) {
                        // The group value is ignored; the divider always reads "next level".
                        TextView textView = ((TextView) view.findViewById(R.id.headerText));
                        textView.setText(R.string.next_level);
                    }
                }) {
            // Returning false for every position makes the locked-tier rows non-clickable.
            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        };

        // RecursiveAdapter joins the completed block and the locked-tier section into the one
        // list.
        this.listView.setAdapter(new RecursiveAdapter(completedAdapter, nextAdapter));
    }

    /**
     * Builds the completed-levels block: a divider titled for completed levels, above the badge
     * slots from the inflated layout, one slot per child.
     */
    private View inflateCompletedLevels(SeasonAndProgress seasonAndProgress) {
        LinearLayout layout = new LinearLayout(getActivity());
        // Uses AbsListView.LayoutParams because this view becomes a row of the list.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // With clipping off, the children may draw outside their own bounds and into the padding.
        layout.setClipToPadding(false);
        layout.setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup officialGroupHeader = (ViewGroup) inflater.inflate(R.layout.contact_alphabet_divider_center, null);
        ((TextView) officialGroupHeader.getChildAt(0)).setText(R.string.completed_levels);
        ViewGroup levelsLayout = (ViewGroup) inflater.inflate(R.layout.fragment_biggest_winner_completed_levels, null);

        // Child i shows level i+1 and is compared against tier i. The season therefore needs at
        // least as many tiers as the layout has children.
        for (int i = 0; i < levelsLayout.getChildCount(); ++i) {
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches. The empty state matches every
            // view, so it has to come after the disabled slot.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, Res.getDrawable(R.drawable.tbw_level_badge_small_slot));
            drawable.addState(new int[]{}, new BiggestWinnerLevelDrawable(levelsLayout.getContext(), i+1, false));

            ((ImageView)levelsLayout.getChildAt(i)).setImageDrawable(drawable);
            // A level counts as completed once progress reaches its threshold. With a threshold of
            // 500, progress 500 enables the badge and progress 499 shows the empty slot.
            if (seasonAndProgress.getSeason().getTiers().get(i).getThreshold() <= seasonAndProgress.getSeasonProgress()) {
                levelsLayout.getChildAt(i).setEnabled(true);
            } else {
                levelsLayout.getChildAt(i).setEnabled(false);
            }
        }

        layout.addView(officialGroupHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge row gets a fixed height of 80dp, converted to pixels.
        layout.addView(levelsLayout, ViewGroup.LayoutParams.MATCH_PARENT, Utils.pixelsFromDp(80));

        return layout;
    }
    
    /**
     * Starts the home screen without finishing the current activity.
     */
    private void setNoSeason() {
        startActivity(new Intents.Builder("home.VIEW").toIntent());
    }
    
    /**
     * Every update re-reads the current season and rebuilds the layout.
     */
    public void onEventMainThread(BiggestWinnerUpdatedEvent event) {
        setSeason(BiggestWinner.getCurrentSeason());
    }

    @Override
    public void onSeasonEnded() {
        // Asks BiggestWinner to update, then lays out whatever season it reports right away. A
        // later BiggestWinnerUpdatedEvent also leads back to setSeason.
        BiggestWinner.update(true);
        setSeason(BiggestWinner.getCurrentSeason());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The info item opens the education content in this fragment's child fragment manager. All
		// other items go to the superclass.
		if(item.getItemId() == R.id.action_info){
			BiggestWinner.showEducation(getChildFragmentManager());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
