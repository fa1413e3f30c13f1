// Stand-in for HyprMX's OfferHolder, holding the listener told whether offers are available.
package com.hyprmx.android.sdk.utility;

import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;

public class OfferHolder {
    public interface OnOffersAvailableResponseReceivedListener {
        void onOffersAvailable(OffersAvailableResponse response);

        void onNoOffersAvailable(OffersAvailableResponse response);

        void onError(int errorCode);
    }
}
