/*
 * Exposes the AppLovin MoPub interstitial adapter under this package unchanged.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.applovin.mopub.AppLovinInterstitialAdapter;

public class AppLovinCustomEventInterstitial extends AppLovinInterstitialAdapter
{
}
