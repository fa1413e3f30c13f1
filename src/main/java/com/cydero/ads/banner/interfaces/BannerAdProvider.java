/*
 * Creates a banner for an activity and reports its creation, load, failure and clicks to the
 * listener.
 */
package com.cydero.ads.banner.interfaces;

import android.app.Activity;

public interface BannerAdProvider {
    void createBannerAd(Activity activity, BannerProviderListener listener);
}
