// Stand-in for MoPub's AdColony interstitial adapter (mediated network AdColony): loads a blank ad and, shown,
// reports it shown and then dismissed (CustomEventInterstitial's stand-in behaviour).
package com.mopub.mobileads;

public class AdColonyInterstitial extends CustomEventInterstitial {
}
