// Stand-in for Unity Ads' MoPub interstitial adapter (mediated network Unity Ads): loads a blank ad and,
// shown, reports it shown and then dismissed (CustomEventInterstitial's stand-in behaviour).
package com.unity3d.ads.android.mopub;

import com.mopub.mobileads.CustomEventInterstitial;

public class UnityAdsMopubEvents extends CustomEventInterstitial {
}
