package com.renvifen.core.achievements;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

/**
 * Hosts the awards screen: achievements and leaderboards.
 */
public class AwardsActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new AwardsTabbedFragment();
    }
}
