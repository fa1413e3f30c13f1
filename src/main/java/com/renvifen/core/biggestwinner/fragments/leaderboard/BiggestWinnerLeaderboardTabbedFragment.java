/*
 * Screen that pages between the global and buddies leaderboards under a title strip. onCreate
 * builds both pages, gives each its own arguments with the season id from the hosting activity's
 * intent, and adds the titles in the same order. The adapter maps each position to those lists.
 * The indicator is bound to the pager after the adapter is set and uses the default font family's
 * normal face. onCreate calls getActivity, so the fragment must already be attached.
 */
package com.renvifen.core.biggestwinner.fragments.leaderboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Slope;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class BiggestWinnerLeaderboardTabbedFragment extends BaseFragment implements Tabbed {

    List<BiggestWinnerLeaderboardFragment> mFragments;
    List<String> mTitles;
    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments = new ArrayList<BiggestWinnerLeaderboardFragment>();
        mTitles = new ArrayList<String>();

        mFragments.add(new BiggestWinnerGlobalLeaderboardFragment());
        mFragments.add(new BiggestWinnerBuddiesLeaderboardFragment());
        // If the intent has no "season.id", each page gets null, onBundle ignores it, and nothing
        // is fetched.
        for (BiggestWinnerLeaderboardFragment f : mFragments) {
            Bundle challenge = new Bundle();
            challenge.putString("season.id", getActivity().getIntent().getStringExtra("season.id"));
            f.setArguments(challenge);
        }
        // Titles are matched to pages by index, so both lists must keep the same order and length.
        mTitles.add(Res.capsString(R.string.global_leaderboard, 2));
        mTitles.add(Res.capsString(R.string.buddies_leaderboard, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching, as fragment views are added by the
        // framework.
        View root = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // getItem returns the prebuilt pages instead of new instances.
        LeaderboardPagerAdapter adapter = new LeaderboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        TitlePageIndicator indicator = (TitlePageIndicator) root.findViewById(R.id.titles);
        // The indicator reads page titles from the pager's adapter, so it is bound only after
        // setAdapter.
        indicator.setViewPager(mViewPager);
        indicator.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
        return root;
    }

    public class LeaderboardPagerAdapter extends FragmentStatePagerAdapter {

        public LeaderboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return mFragments.get(index);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Same index as getItem; the title at position i names the page at position i.
            return mTitles.get(i);
        }
    }
}
