package com.renvifen.core.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.yahtzee.R;

/**
 * Hosts the settings screen. SettingsFragment is a framework PreferenceFragment, so it goes into
 * the framework fragment manager rather than through createFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Unused: initialSetup adds the SettingsFragment itself.
     */
    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void initialSetup() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        getFragmentManager().beginTransaction()
                            .add(R.id.root, fragment)
                            .commit();
    }

    /**
     * Results of activities the settings screen started through this activity, such as the
     * Facebook album picker or a purchase, go on to the SettingsFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        SettingsFragment fragment = getSettingsFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void setCurrencyTextView() {
        SettingsFragment fragment = getSettingsFragment();
        if (fragment != null) {
            fragment.setCurrencyTextView();
        }
    }

    public void setViewForRemoveAds(boolean removeAdsSetting) {
        SettingsFragment fragment = getSettingsFragment();
        if (fragment != null) {
            fragment.setViewForRemoveAds(removeAdsSetting);
        }
    }

    private SettingsFragment getSettingsFragment() {
        android.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.root);
        return fragment instanceof SettingsFragment ? (SettingsFragment) fragment : null;
    }
}
