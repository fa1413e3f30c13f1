package com.cydero.ads;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedShowListener {
    void onIncentivizedShown();

    void onFailure(AdFailureReason reason);

    /**
     * The user came back from the shown ad; onReward has been called before.
     */
    void onIncentivizedFinished();

    /**
     * No ad is loaded. Return true to have one loaded and be told by onIncentivizedLoaded or
     * onFailure; false fails the show with NO_AD_AVAILABLE.
     */
    boolean onNoIncentivizedReady();

    void onIncentivizedLoaded();

    void onReward(boolean reward);
}
