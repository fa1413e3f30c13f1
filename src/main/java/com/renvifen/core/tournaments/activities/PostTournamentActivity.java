package com.renvifen.core.tournaments.activities;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.fragments.PostTournamentFragment;

/**
 * Hosts the result shown after a tournament game.
 */
public class PostTournamentActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new PostTournamentFragment();
    }
}
