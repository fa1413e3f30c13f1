/*
 * Exposes the Unity Ads MoPub events class under this package unchanged.
 */
package com.cydero.ads.networks.mopub.events.interstitial;

import com.unity3d.ads.android.mopub.UnityAdsMopubEvents;

public class ApplifierCustomEventInterstitial extends UnityAdsMopubEvents
{
}
