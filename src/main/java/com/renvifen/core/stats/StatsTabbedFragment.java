/*
 * Hosts the stats screens in a ViewPager with a title indicator. An opponent id above zero gives
 * two pages: head-to-head stats against the current user, and a custom dice pair. Any other id
 * gives a single page with the current user's StatsFragment, and the indicator is hidden. The id
 * is read from saved state first, then from the arguments, and later from onBundle. setOpponentId
 * rebuilds the shared mFragments and mTitles lists, which the adapter reads directly.
 * onViewClicked swaps this whole fragment for one user's StatsFragment on the parent back stack.
 */
package com.renvifen.core.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.vanity.VanityDicePairFragment;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class StatsTabbedFragment extends BaseFragment implements Tabbed {

	ViewPager mViewPager;
	final List<Fragment> mFragments = new ArrayList<Fragment>();
	final List<String> mTitles = new ArrayList<String>();
	private StatsTabbedFragmentPagerAdapter adapter;
	private TitlePageIndicator titleIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats_tabbed, container, false);
    }
    
    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) { 
    	
    	Bundle args = getArguments();
    	// -1 means no opponent, which selects the single-page layout.
    	long opponentId = -1;
    	if(savedInstanceState != null && savedInstanceState.containsKey("key.opponent_id")) {
    		opponentId = savedInstanceState.getLong("key.opponent_id", -1);
    	}
    	else if(args != null) {
    		opponentId = args.getLong("key.opponent_id", -1);
    	}

        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // Pages are nested fragments, so they go through the child manager rather than the
        // activity's.
        adapter = new StatsTabbedFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
    
        
        titleIndicator = (TitlePageIndicator) root.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);
        
        // Must run after the adapter and indicator are assigned, because setOpponentId uses both.
        setOpponentId(opponentId);
        
    }

	@Override
	protected void onBundle(Bundle bundle, boolean fromLaunch, String popToTag) {
		// Only bundles that are not from launch rebuild the pages. A null bundle or a missing key
		// resets to the single-page layout.
		if (!fromLaunch) {
	    	long opponentId = -1;
	    	if(bundle != null) {
	    		opponentId = bundle.getLong("key.opponent_id", -1);
	    	}
	    	setOpponentId(opponentId);
		}
	}

	private void setOpponentId(long opponentId) {
		// The adapter has no copy of these lists, so they are cleared and refilled before
		// notifyDataSetChanged tells the pager to re-read them.
		mFragments.clear();
		mTitles.clear();
		
		if(opponentId > 0) {
			mFragments.add(new HeadToHeadStatsFragment().withIds(Preferences.getInstance().getUserId(), opponentId)
					.withTargetFragment(this));
			mTitles.add(getString(R.string.fragment_stats_head_to_head_stats));
	        mFragments.add(new VanityDicePairFragment().withOpponentId(opponentId)); 
            mTitles.add(Res.capsString(R.string.custom_dice, 2));
		} else {
            mFragments.add(new StatsFragment().withUserId(Preferences.getInstance().getUserId()).withHiddenBackButton());
			mTitles.add(Preferences.getInstance().getName());
		}
		
		adapter.notifyDataSetChanged();
        
        // One page needs no tab titles, so the indicator is shown only when there are two pages.
        if(mFragments.size() == 1) {
            titleIndicator.setVisibility(View.GONE);
        } else {
            titleIndicator.setVisibility(View.VISIBLE);
        }

        // Re-applies the font to the indicator each time its titles are rebuilt.
        Fontain.applyFontToViewHierarchy(titleIndicator, Weight.NORMAL.value, Width.NORMAL.value, false);
	}
  
	/**
	 * Inner class so that count, items and titles come straight from the outer fragment's lists.
	 */
	public class StatsTabbedFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public StatsTabbedFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			return mTitles.get(position);
		}

		/**
		 * POSITION_NONE makes the ViewPager treat every existing page as removed on
		 * notifyDataSetChanged. The new fragment instances then replace the old ones instead of
		 * stale pages being kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.STATS));
        
    }

	/**
	 * Replaces the container that holds this fragment's view, so getView() must be non-null and
	 * its parent must have an id. The fade-in runs on enter and the fade-out on pop. The
	 * "my_stats" back-stack entry lets back restore the tabs.
	 */
	public void onViewClicked(int v, long userId) {
	     FragmentManager fragmentManager = getFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         StatsFragment fragment = new StatsFragment().withUserId(userId);
         fragmentTransaction.setCustomAnimations(R.anim.stats_fade_in, 0, 0, R.anim.stats_fade_out);
         fragmentTransaction.replace(((ViewGroup)getView().getParent()).getId(), fragment);
         fragmentTransaction.addToBackStack("my_stats");
         fragmentTransaction.commit();
		
	}

	/**
	 * Returns true only when the child manager had an entry to pop; otherwise back handling is
	 * left to the caller.
	 */
	@Override
	public boolean onBackPressed() {
		return getChildFragmentManager().popBackStackImmediate();
	}



 }
