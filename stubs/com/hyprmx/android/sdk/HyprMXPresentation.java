// Stand-in for HyprMX's HyprMXPresentation: once HyprMX is initialised, preparing finds a blank offer
// available; showing it plays nothing, so it is over at once.
package com.hyprmx.android.sdk;

import android.app.Activity;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;

public class HyprMXPresentation {
    private static final int ERROR_NOT_INITIALISED = 1;

    public void prepare(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        if (HyprMXHelper.isInitialised()) {
            listener.onOffersAvailable(new OffersAvailableResponse());
        } else {
            listener.onError(ERROR_NOT_INITIALISED);
        }
    }

    public void show(Activity activity) {
    }
}
