/*
 * Load result from an interstitial provider. The default onInterstitialLoadFailure forwards to
 * onFailure, so implementers can override either one.
 */
package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderLoadListener {
    void onInterstitialReady();

    void onFailure(AdFailureReason adFailureReason);

    default void onInterstitialLoadFailure(AdFailureReason adFailureReason) {
        onFailure(adFailureReason);
    }
}
