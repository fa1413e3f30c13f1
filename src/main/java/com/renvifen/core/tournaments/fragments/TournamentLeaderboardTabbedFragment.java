/*
 * Hosts two tournament leaderboards, global and buddies, as swipeable pages with a title
 * indicator. onCreate builds both child fragments for the "tournament.id" argument along with
 * their titles. onCreateView then binds a FragmentStatePagerAdapter over the child fragment
 * manager to the pager and styles the indicator.
 */
package com.renvifen.core.tournaments.fragments;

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

public class TournamentLeaderboardTabbedFragment extends BaseFragment implements Tabbed {

    /**
     * Page lists built once in onCreate; mFragments and mTitles are indexed together, so entry i
     * of each describes page i.
     */
    List<TournamentLeaderboardFragment> mFragments;
    List<String> mTitles;
    ViewPager mViewPager;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments = new ArrayList<TournamentLeaderboardFragment>();
        mTitles = new ArrayList<String>();
        // getArguments() must be non-null; the same id goes to both child leaderboards.
        id = getArguments().getString("tournament.id");

        mFragments.add(new TournamentsGlobalLeaderboardsFragment().withTournamentId(id));
        mFragments.add(new TournamentsBuddiesLeaderboardsFragment().withTournamentId(id));

        mTitles.add(Res.capsString(R.string.global_leaderboard, 2));
        mTitles.add(Res.capsString(R.string.buddies_leaderboard, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        LeaderboardPagerAdapter adapter = new LeaderboardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) root.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);
        // The indicator uses the default font family's normal weight, width and slope.
        titleIndicator.setTypeface(Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace());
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
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position instead of creating one, so each page
            // keeps the id set by withTournamentId.
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
