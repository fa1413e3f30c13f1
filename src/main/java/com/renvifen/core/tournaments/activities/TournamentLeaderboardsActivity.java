/*
 * Hosts the tabbed tournament leaderboard screen by handing a TournamentLeaderboardTabbedFragment
 * to BaseActivity as the fragment it shows.
 */
package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.TournamentLeaderboardTabbedFragment;

public class TournamentLeaderboardsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new TournamentLeaderboardTabbedFragment();
    }

}
