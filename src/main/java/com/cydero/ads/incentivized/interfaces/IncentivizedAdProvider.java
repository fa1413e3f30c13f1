/*
 * Loads and shows rewarded ads for one network. isIncentivizedReady reports whether an ad is
 * loaded, and registered listeners are told when the provider's ad is invalidated.
 */
package com.cydero.ads.incentivized.interfaces;

import android.app.Activity;

public interface IncentivizedAdProvider {
    void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener);

    void showIncentivized(Activity activity, IncentivizedProviderShowListener listener);

    void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener);

    void invalidateIncentivized();

    boolean isIncentivizedReady();
}
