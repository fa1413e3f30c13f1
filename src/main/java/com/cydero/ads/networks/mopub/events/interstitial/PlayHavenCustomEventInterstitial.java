/*
 * Binds the MoPub interstitial wrapper to the PlayHaven provider taken from the Providers
 * singleton, so this interstitial event needs only a no-argument constructor.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.wrappers.MopubInterstitialWrapper;
import com.cydero.ads.networks.playhaven.PlayHavenProvider;

public class PlayHavenCustomEventInterstitial extends MopubInterstitialWrapper<PlayHavenProvider> {
    public PlayHavenCustomEventInterstitial() {
        super(Providers.getInstance().getPlayHaven());
    }
}
