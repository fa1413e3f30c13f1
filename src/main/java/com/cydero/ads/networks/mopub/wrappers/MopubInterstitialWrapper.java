/*
 * Adapts an InterstitialAdProvider to MoPub's custom-event interstitial contract. loadInterstitial
 * stores the Activity and MoPub listener, then asks the provider to load. showInterstitial takes
 * no arguments, so it reuses both fields to show the ad and forward the shown, dismissed and
 * failure callbacks. A remove-ads request from the ad becomes a local broadcast, and toErrorCode
 * turns framework failure reasons into MoPub error codes, for the banner wrapper as well.
 */
package com.cydero.ads.networks.mopub.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;

import java.util.Map;

/**
 * Lets MoPub mediate one of our interstitial providers as a custom event: MoPub's load, show and
 * invalidate go to the provider, and the provider's results go back to MoPub.
 */
public class MopubInterstitialWrapper<T extends InterstitialAdProvider> extends CustomEventInterstitial {
    private final T provider;
    /**
     * Set only by a load with an Activity context; showInterstitial reads it, so a show must
     * follow such a load.
     */
    private Activity activity;
    private CustomEventInterstitialListener listener;

    public MopubInterstitialWrapper(T provider) {
        this.provider = provider;
    }

    @Override
    protected void loadInterstitial(Context context, final CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // No reason is mapped here; MoPub gets INTERNAL_ERROR directly, the same code toErrorCode
        // gives for NO_ACTIVITY.
        if (!(context instanceof Activity)) {
            listener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }
        this.activity = (Activity) context;
        this.listener = listener;
        provider.loadInterstitialAd(activity, new InterstitialProviderLoadListener() {
            @Override
            public void onInterstitialReady() {
                listener.onInterstitialLoaded();
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                listener.onInterstitialFailed(toErrorCode(adFailureReason));
            }
        });
    }

    @Override
    protected void showInterstitial() {
        provider.showInterstitialAd(activity, new InterstitialProviderShowListener() {
            @Override
            public void onInterstitialShown() {
                listener.onInterstitialShown();
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                // Show failures reach MoPub through the same onInterstitialFailed call used for
                // load failures.
                listener.onInterstitialFailed(toErrorCode(adFailureReason));
            }

            @Override
            public void onInterstitialDismissed() {
                listener.onInterstitialDismissed();
            }

            @Override
            public void onRemoveAds(Context context) {
                // Only receivers registered with LocalBroadcastManager in this app's process get
                // this intent.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cydero.ads.remove_ads"));
            }
        });
    }

    @Override
    protected void onInvalidate() {
        provider.invalidateInterstitial();
    }

    static MoPubErrorCode toErrorCode(AdFailureReason reason) {
        // For example, TIMEOUT becomes NETWORK_TIMEOUT, while NO_ACTIVITY and every other unlisted
        // reason fall to INTERNAL_ERROR. A null reason throws NullPointerException at the switch.
        switch (reason) {
            case NO_AD_AVAILABLE:
                return MoPubErrorCode.NO_FILL;
            case TIMEOUT:
                return MoPubErrorCode.NETWORK_TIMEOUT;
            case NETWORK_ERROR:
                return MoPubErrorCode.NETWORK_INVALID_STATE;
            default:
                return MoPubErrorCode.INTERNAL_ERROR;
        }
    }
}
