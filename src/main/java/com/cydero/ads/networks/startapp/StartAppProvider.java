package com.cydero.ads.networks.startapp;

import android.app.Activity;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdProvider;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

/**
 * StartApp banners, asked for by MoPub through StartAppCustomEventBanner. The StartApp SDK is not
 * part of this build, so every request ends without a fill and MoPub moves on to its next network.
 */
public class StartAppProvider implements BannerAdProvider {
    @Override
    public void createBannerAd(Activity activity, BannerProviderListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.StartApp, AdType.BANNER, EventType.AD_LOAD_REQUESTED);
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.StartApp, AdType.BANNER, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(AdFailureReason.NO_AD_AVAILABLE));
        listener.onBannerLoadFailed(new AdBanner() {
            @Override
            public void destroy() {
            }
        }, AdFailureReason.NO_AD_AVAILABLE);
    }
}
