/*
 * Creates a new BiggestWinnerLeaderboardTabbedFragment on every createFragment call; the activity
 * itself holds no fields or state.
 */
package com.renvifen.core.biggestwinner.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.biggestwinner.fragments.leaderboard.BiggestWinnerLeaderboardTabbedFragment;

/**
 * Hosts the biggest winner leaderboards.
 */
public class BiggestWinnerLeaderboardActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new BiggestWinnerLeaderboardTabbedFragment();
    }
}
