/*
 * Exposes MoPub's AdColony interstitial adapter under this package unchanged.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.mopub.mobileads.AdColonyInterstitial;

public class AdColonyCustomEventInterstitial extends AdColonyInterstitial
{
}
