// Stand-in for MoPub's Vungle interstitial adapter (mediated network Vungle): loads a blank ad and, shown,
// reports it shown and then dismissed (CustomEventInterstitial's stand-in behaviour).
package com.mopub.mobileads;

public class VungleInterstitial extends CustomEventInterstitial {
}
