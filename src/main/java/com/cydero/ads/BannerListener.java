package com.cydero.ads;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;

public interface BannerListener {
    /**
     * The banner's view was put in the container; destroying the banner takes it out again.
     */
    void onBannerPlaced(AdBanner banner);

    void onBannerLoaded();

    void onFailure(AdFailureReason reason);
}
