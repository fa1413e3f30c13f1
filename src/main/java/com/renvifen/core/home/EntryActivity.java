/*
 * Entry activity that may load a launch ad, then starts the "splash.VIEW" screen. Any incoming
 * data URI is forwarded there as a string under KEY_DEEP_LINK, the same key AbstractHomeActivity
 * reads. It returns no fragment and overrides setContentView and initialSetup with empty bodies,
 * so it sets no layout of its own.
 */
package com.renvifen.core.home;

import android.net.Uri;
import android.os.Bundle;

import com.renvifen.core.Intents;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;

public class EntryActivity extends BaseActivity {
    /**
     * Prefixed with the class's canonical name, ending in ".key.deep_link".
     */
    public static final String KEY_DEEP_LINK = EntryActivity.class.getCanonicalName() + ".key.deep_link";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdManager.loadLaunchAdIfShould(this);

        Intents.Builder intentBuilder = new Intents.Builder("splash.VIEW");

        Uri data = getIntent().getData();

        if (data != null) {
            intentBuilder.add(KEY_DEEP_LINK, data.toString());
        }

        startActivity(intentBuilder.toIntent());
    }

    @Override
    protected BaseFragment createFragment()
    {
        return null;
    }

    @Override
    public void setContentView(int layoutResID)
    {}

    @Override
    protected void initialSetup() {}
}
