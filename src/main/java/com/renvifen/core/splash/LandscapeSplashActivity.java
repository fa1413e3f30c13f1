/*
 * Splash screen variant that inherits all SplashActivity behavior and adds only a log tag.
 */
package com.renvifen.core.splash;

@SuppressWarnings("unused")
public class LandscapeSplashActivity extends SplashActivity {

    private static final String TAG = LandscapeSplashActivity.class.getCanonicalName();

}
