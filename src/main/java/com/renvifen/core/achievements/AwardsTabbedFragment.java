/*
 * Hosts four tabs in a ViewPager with a title indicator: stats, achievements, custom dice and
 * leaderboards, in that order. Positions matter because a "pageIndex" bundle and
 * ScrollToLeaderboardEvent both select pages by index. Fragments and titles are created in
 * onCreate, and the adapter is built over them in onCreateView. The event bus registration made in
 * onCreateView is undone in onDestroyView, so events only arrive while the pager exists.
 */
package com.renvifen.core.achievements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.enums.Width;
import com.cydero.fontain.interfaces.Font;
import com.viewpagerindicator.TitlePageIndicator;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.StatsFragment;
import com.renvifen.core.stats.StatsViewHeader;
import com.renvifen.core.vanity.VanityDiceFragment;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class AwardsTabbedFragment extends BaseFragment implements Tabbed {
    public static String TAG = AwardsTabbedFragment.class.getCanonicalName();
    List<BaseFragment> mFragments;
    List<String> mTitles;
    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parallel lists: title i labels fragment i, so adding or moving a tab means changing both
        // together.
        mFragments = new ArrayList<>();
        mTitles = new ArrayList<>();

        mFragments.add(new StatsFragment());
        mTitles.add(Res.capsString(R.string.stats, 2));
        mFragments.add(new AchievementsFragment());
        mTitles.add(Res.capsString(R.string.achievements, 2));

        mFragments.add(new VanityDiceFragment());
        mTitles.add(Res.capsString(R.string.custom_dice, 2));


        mFragments.add(new LeaderboardPairFragment());
        mTitles.add(Res.capsString(R.string.leaderboards, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Application.getEventBus().register(this);
        View root = inflater.inflate(R.layout.fragment_stats_tabbed, container, false);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        };

        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        // A limit of count - 1, here 3, keeps every tab's fragment alive while switching pages.
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        mViewPager.setAdapter(adapter);
        TitlePageIndicator titleIndicator = (TitlePageIndicator) root.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);

        Font font = Fontain.getFontManager().getDefaultFontFamily()
                .getFont(Weight.NORMAL.value, Width.NORMAL.value, false);
        titleIndicator.setTypeface(font.getTypeFace());

        return root;
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromForeground, String action) {
        // A missing key leaves the current page alone; this needs onCreateView to have run, since
        // mViewPager is set there.
        if (bundle != null && bundle.containsKey("pageIndex")) {
            mViewPager.setCurrentItem(bundle.getInt("pageIndex", 0));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        VanityItemManager.showQueuedVanityDiceUnlockMoments(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Application.getEventBus().unregister(this);
    }

    public void onEvent(StatsViewHeader.ScrollToLeaderboardEvent event) {
        // Index 3 is the LeaderboardPairFragment added last in onCreate; reordering the tabs
        // changes what this selects.
        mViewPager.setCurrentItem(3, true);
    }

}
