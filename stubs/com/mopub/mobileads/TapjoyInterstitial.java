// Stand-in for MoPub's Tapjoy interstitial adapter (mediated network Tapjoy): loads a blank ad and, shown,
// reports it shown and then dismissed (CustomEventInterstitial's stand-in behaviour).
package com.mopub.mobileads;

public class TapjoyInterstitial extends CustomEventInterstitial {
}
