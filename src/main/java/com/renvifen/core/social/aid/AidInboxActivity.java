/*
 * Opens the aid inbox screen with an up arrow in the action bar, leaving the inbox content to the
 * fragment it supplies.
 */
package com.renvifen.core.social.aid;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

/**
 * Hosts the aid inbox, which BaseActivity obtains through createFragment.
 */
public class AidInboxActivity extends BaseActivity {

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
        return new AidInboxFragment();
    }
}
