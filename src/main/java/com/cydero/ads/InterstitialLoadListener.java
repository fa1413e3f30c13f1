/*
 * App-facing result of an interstitial load: either it loaded, or it failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialLoadListener {
    void onInterstitialLoaded();

    void onFailure(AdFailureReason reason);
}
