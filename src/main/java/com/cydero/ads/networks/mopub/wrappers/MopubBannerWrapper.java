/*
 * Adapts a BannerAdProvider to MoPub's custom-event banner contract. loadBanner asks the provider
 * for a banner and keeps its view and handle, then hands the view to MoPub once the ad loads,
 * mapping any failure to a MoPub error code. onInvalidate destroys the kept banner.
 */
package com.cydero.ads.networks.mopub.wrappers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mopub.mobileads.CustomEventBanner;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.manager.enums.AdFailureReason;

import java.util.Map;

/**
 * Lets MoPub mediate one of our banner providers as a custom event.
 */
public class MopubBannerWrapper<T extends BannerAdProvider> extends CustomEventBanner {
    private final T provider;
    /**
     * Set by onBannerCreated and cleared by onInvalidate; destroying it releases the ad view.
     */
    private AdBanner adBanner;

    public MopubBannerWrapper(T provider) {
        this.provider = provider;
    }

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Providers need an Activity. A plain Context fails at once with INTERNAL_ERROR, which is
        // the code that NO_ACTIVITY maps to.
        if (!(context instanceof Activity)) {
            listener.onBannerFailed(MopubInterstitialWrapper.toErrorCode(AdFailureReason.NO_ACTIVITY));
            return;
        }
        provider.createBannerAd((Activity) context, new BannerProviderListener() {
            private View view;

            @Override
            public void onBannerCreated(View view, AdBanner banner) {
                // The view is kept here because onBannerAdLoaded carries no view, yet MoPub's
                // onBannerLoaded needs one.
                this.view = view;
                adBanner = banner;
            }

            @Override
            public void onBannerAdLoaded() {
                listener.onBannerLoaded(view);
            }

            @Override
            public void onBannerLoadFailed(AdBanner banner, AdFailureReason adFailureReason) {
                listener.onBannerFailed(MopubInterstitialWrapper.toErrorCode(adFailureReason));
            }

            @Override
            public void onBannerClicked() {
                listener.onBannerClicked();
            }
        });
    }

    @Override
    protected void onInvalidate() {
        // The null check and the reset make a repeat invalidate, or one made before any banner was
        // created, do nothing.
        if (adBanner != null) {
            adBanner.destroy();
            adBanner = null;
        }
    }
}
