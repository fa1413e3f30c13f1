/*
 * One network's interstitial source: load first, then show. Registered listeners are told when a
 * loaded ad is invalidated and can no longer be shown.
 */
package com.cydero.ads.interstitial.interfaces;

import android.app.Activity;

public interface InterstitialAdProvider {
    void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener);

    void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener);

    void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener);

    void invalidateInterstitial();
}
