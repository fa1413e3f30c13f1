/*
 * Shows the help page in an activity whose action bar offers an up arrow; the page itself is the
 * fragment handed to BaseActivity through createFragment.
 */
package com.renvifen.core.help;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

/**
 * Hosts the help page, which BaseActivity obtains through createFragment.
 */
public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the activity's theme has no action bar, so the up arrow is enabled only when
        // one exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected BaseFragment createFragment() {
        return new HelpFragment();
    }
}
