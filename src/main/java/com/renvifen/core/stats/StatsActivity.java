package com.renvifen.core.stats;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

/**
 * Hosts the player's stats and, given an opponent id, the head-to-head stats.
 */
public class StatsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new StatsTabbedFragment();
    }
}
