/*
 * Told which rewarded-ad provider had its loaded ad invalidated.
 */
package com.cydero.ads.incentivized.interfaces;

public interface IncentivizedInvalidationListener {
    void onIncentivizedInvalidated(IncentivizedAdProvider provider);
}
