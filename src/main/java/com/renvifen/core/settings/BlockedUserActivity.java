/*
 * Opens the blocked players screen with an up arrow in the action bar, after BaseActivity's own
 * setup runs.
 */
package com.renvifen.core.settings;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

/**
 * Hosts the blocked players list, which BaseActivity obtains through createFragment.
 */
public class BlockedUserActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, so the up arrow is set only
        // when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected BaseFragment createFragment() {
        return new BlockedUsersFragment();
    }
}
