package com.cydero.ads.banner.interfaces;

import android.view.View;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerProviderListener {
    /**
     * The banner's view exists and can be placed; its ad is still loading.
     */
    void onBannerCreated(View view, AdBanner adBanner);

    void onBannerAdLoaded();

    void onBannerLoadFailed(AdBanner adBanner, AdFailureReason adFailureReason);

    void onBannerClicked();
}
