/*
 * Gives BaseActivity a new TournamentsTabbedFragment on each createFragment call; nothing else is
 * overridden.
 */
package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.TournamentsTabbedFragment;

/**
 * Hosts the tournament list and history tabs.
 */
public class TournamentsTabbedActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new TournamentsTabbedFragment();
    }
}
