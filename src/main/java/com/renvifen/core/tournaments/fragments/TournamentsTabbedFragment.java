/*
 * Hosts the tournament picker and history fragments as swipeable pages with a title indicator.
 * onCreate builds the page list and the matching title list once per instance. onCreateView
 * attaches a FragmentStatePagerAdapter over them, using the child fragment manager. Static fields
 * expose the pages from the latest createFragments call. onDestroy clears each one only if it
 * still belongs to this instance, so pages of a newer instance are left in place.
 */
package com.renvifen.core.tournaments.fragments;

import android.graphics.Typeface;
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

public class TournamentsTabbedFragment extends BaseFragment implements Tabbed {

    /**
     * mFragments and mTitles are parallel by index: the title at position i labels the page at
     * position i.
     */
    List<BaseFragment> mFragments;
    /**
     * These static fields hold the fragments from the most recent createFragments call; each new
     * instance replaces them, and they are cleared when the owning instance is destroyed.
     */
    static TournamentsHistoryFragment tournamentsHistoryFragment;
    static TournamentPickerFragment pickerFragment;
    List<String> mTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The contains check matters because a later instance may already have replaced the static
        // field with its own page.
        if (mFragments.contains(pickerFragment)) pickerFragment = null;
        if (mFragments.contains(tournamentsHistoryFragment)) tournamentsHistoryFragment = null;
    }

    private void createFragments() {
        mFragments = new ArrayList<BaseFragment>();
        mTitles = new ArrayList<String>();

        // Assigning inside add keeps the static fields pointing at the same instances the pager
        // shows.
        mFragments.add(pickerFragment = new TournamentPickerFragment());
        mFragments.add(tournamentsHistoryFragment = new TournamentsHistoryFragment());

        mTitles.add(Res.capsString(R.string.fragment_tournament_tab_active, 2));
        mTitles.add(Res.capsString(R.string.fragment_tournament_tab_history, 2));


    }

    ViewPager mViewPager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tournaments_tabbed_fragment, container, false);

        mViewPager = (ViewPager) root.findViewById(R.id.pager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        TournamentV2TabbedFragmentPagerAdapter adapter = new TournamentV2TabbedFragmentPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(adapter);
        // A limit of 4 is larger than the two pages here, so both pages stay created while
        // swiping.
        mViewPager.setOffscreenPageLimit(4);

        TitlePageIndicator titleIndicator = (TitlePageIndicator)root.findViewById(R.id.titles);

        titleIndicator.setViewPager(mViewPager);
        Typeface tf = Fontain.getDefaultFontFamily().getFont(Weight.NORMAL, Width.NORMAL, Slope.NORMAL).getTypeFace();
        titleIndicator.setTypeface(tf);

        // The indicator is hidden when there are zero or one pages. With the two pages built above
        // it stays visible.
        if(mFragments.size() <= 1)
            titleIndicator.setVisibility(View.GONE);

        return root;
    }

    public class TournamentV2TabbedFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public TournamentV2TabbedFragmentPagerAdapter(FragmentManager fm) { super(fm); }
        @Override public int getCount() { return mFragments.size(); }
        /**
         * Returns the instances built in createFragments rather than making new ones per call.
         */
        @Override public Fragment getItem(int position) { return mFragments.get(position); }
        @Override public CharSequence getPageTitle(int position) { return mTitles.get(position); }
    }

}
