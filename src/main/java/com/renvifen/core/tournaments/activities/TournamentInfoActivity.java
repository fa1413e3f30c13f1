/*
 * Supplies a fresh TournamentInfoFragment on each createFragment call and overrides nothing else
 * of BaseActivity.
 */
package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.TournamentInfoFragment;

/**
 * Hosts one tournament's info and entry.
 */
public class TournamentInfoActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new TournamentInfoFragment();
    }
}
