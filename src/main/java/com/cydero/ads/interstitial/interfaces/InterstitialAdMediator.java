package com.cydero.ads.interstitial.interfaces;

import com.cydero.ads.utils.logging.enums.AdNetwork;

/**
 * A provider that gets its ads from a mediation network, which picks among other networks.
 */
public interface InterstitialAdMediator extends InterstitialAdProvider {
    AdNetwork network();
}
