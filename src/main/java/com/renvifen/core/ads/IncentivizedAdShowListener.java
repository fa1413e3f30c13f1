package com.renvifen.core.ads;

/**
 * Also hears whether a rewarded video earned its reward.
 */
public interface IncentivizedAdShowListener extends AdShowListener {
    void onReward(boolean reward);
}
