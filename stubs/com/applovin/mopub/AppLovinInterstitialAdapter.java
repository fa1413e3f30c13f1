// Stand-in for AppLovin's MoPub interstitial adapter (mediated network AppLovin): loads a blank ad and,
// shown, reports it shown and then dismissed (CustomEventInterstitial's stand-in behaviour).
package com.applovin.mopub;

import com.mopub.mobileads.CustomEventInterstitial;

public class AppLovinInterstitialAdapter extends CustomEventInterstitial {
}
