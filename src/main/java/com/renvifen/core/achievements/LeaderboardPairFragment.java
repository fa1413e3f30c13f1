/*
 * Shows global and buddies leaderboards as a two-tab pair by giving the FragmentPair base class
 * two titles and two fragments. Both pairs list global first and buddies second, so the first
 * title sits with the first fragment.
 */
package com.renvifen.core.achievements;

import android.util.Pair;

import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.FragmentPair;
import com.renvifen.yahtzee.R;

public class LeaderboardPairFragment extends FragmentPair {
    public static String TAG = LeaderboardPairFragment.class.getCanonicalName();

    /**
     * Each title is the string resource passed through Res.capsString with argument 2. The order
     * must match the fragment pair below.
     */
    protected Pair<String, String> getTitles() {
        Pair<String, String> titles = new Pair<String, String>(
                Res.capsString(R.string.global_leaderboard, 2),
                Res.capsString(R.string.buddies_leaderboard, 2));
        return titles;
    }

    protected Pair<BaseFragment, BaseFragment> getFragments() {
        Pair<BaseFragment, BaseFragment> fragments = new Pair<BaseFragment, BaseFragment>(
                new GlobalLeaderboardFragment(),
                new BuddiesLeaderboardFragment());
        return fragments;
    }
}
