/*
 * Screen that hosts the invite tabs: it marks itself as part of the promo flow, turns on the up
 * arrow when there is an action bar, and supplies InviteTabbedFragment as its content.
 */
package com.renvifen.core.invite;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class InviteActivity extends BaseActivity {
    private String restoredSearchString;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPromoFlowActivity(true);

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState != null) {
            restoredSearchString = (String)savedInstanceState.get("editTextValue");
        }
    }

    @Override
    protected BaseFragment createFragment() {
        return new InviteTabbedFragment();
    }
}
