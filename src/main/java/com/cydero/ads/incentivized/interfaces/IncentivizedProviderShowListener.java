/*
 * Tells the caller of showIncentivized that the rewarded ad appeared, or why it failed.
 */
package com.cydero.ads.incentivized.interfaces;

import com.cydero.ads.manager.enums.AdFailureReason;

public interface IncentivizedProviderShowListener {
    void onIncentivizedAdShown();

    void onFailure(AdFailureReason adFailureReason);
}
