/*
 * Callbacks for an offer wall's show: shown, failed without a reason, or dismissed.
 */
package com.cydero.ads.offerwall.interfaces;

public interface OfferWallListener {
    void onOfferWallShown();

    void onFailure();

    void onOfferWallDismissed();
}
