/*
 * App-facing callbacks for one interstitial show: it was shown, it finished when closed, or it
 * failed with a reason.
 */
package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface InterstitialShowListener {
    void onInterstitialShown();

    void onFailure(AdFailureReason adFailureReason);

    /**
     * The shown interstitial was closed.
     */
    void onInterstitialFinished();
}
