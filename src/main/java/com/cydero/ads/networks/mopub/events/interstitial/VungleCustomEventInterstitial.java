/*
 * Exposes MoPub's Vungle interstitial adapter under this package unchanged.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.mopub.mobileads.VungleInterstitial;

public class VungleCustomEventInterstitial extends VungleInterstitial
{
}
