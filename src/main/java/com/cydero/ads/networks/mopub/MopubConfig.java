/*
 * The fields are public and mutable, so code holding an instance can replace either id after
 * construction.
 */
package com.cydero.ads.networks.mopub;

import android.content.Context;

import com.cydero.ads.R;

/**
 * The app's MoPub ad unit ids.
 */
public class MopubConfig {
    public String interstitialId;
    public String bannerId;

    public MopubConfig(String interstitialId, String bannerId) {
        this.interstitialId = interstitialId;
        this.bannerId = bannerId;
    }

    /**
     * Reads the interstitial and banner unit ids from string resources; Context.getString throws
     * Resources.NotFoundException if either resource is missing.
     */
    public static MopubConfig fromResources(Context context) {
        return new MopubConfig(
                context.getString(R.string.cydero_ads_config_network_mopub_interstitial_id),
                context.getString(R.string.cydero_ads_config_network_mopub_banner_id)
        );
    }
}
