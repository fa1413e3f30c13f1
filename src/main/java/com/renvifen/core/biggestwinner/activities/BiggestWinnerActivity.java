/*
 * Creates a new BiggestWinnerFragment on every createFragment call; the activity itself keeps no
 * state.
 */
package com.renvifen.core.biggestwinner.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.biggestwinner.fragments.BiggestWinnerFragment;

/**
 * Hosts the biggest winner season screen.
 */
public class BiggestWinnerActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new BiggestWinnerFragment();
    }
}
