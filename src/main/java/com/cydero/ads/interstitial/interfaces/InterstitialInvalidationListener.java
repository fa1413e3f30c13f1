package com.cydero.ads.interstitial.interfaces;

/**
 * Told when a provider's loaded interstitial can no longer be shown.
 */
public interface InterstitialInvalidationListener {
    void onInterstitialInvalidated(InterstitialAdProvider provider);
}
