/*
 * An activity whose only content is a new NewGameMenuFragment, handed to the base activity through
 * createFragment.
 */
package com.renvifen.core.newGameMenu;

import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;

/**
 * Hosts the new game menu.
 */
public class NewGameMenuActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new NewGameMenuFragment();
    }
}
