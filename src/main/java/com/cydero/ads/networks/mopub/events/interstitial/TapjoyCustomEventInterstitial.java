/*
 * Exposes MoPub's Tapjoy interstitial adapter under this package unchanged.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.mopub.mobileads.TapjoyInterstitial;

public class TapjoyCustomEventInterstitial extends TapjoyInterstitial
{
}
