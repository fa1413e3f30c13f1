package com.cydero.ads.interstitial.interfaces;

import android.content.Context;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialProviderShowListener {
    void onInterstitialShown();

    void onFailure(AdFailureReason adFailureReason);

    void onInterstitialDismissed();

    /**
     * The user asked, from the ad, to have ads removed.
     */
    void onRemoveAds(Context context);

    default void onInterstitialShowFailure(AdFailureReason adFailureReason) {
        onFailure(adFailureReason);
    }
}
