/*
 * The app's HyprMX distributor and property ids, read from string resources. The fields are public
 * and mutable, so code holding an instance can change them after it is built.
 */
package com.cydero.ads.networks.hypermx;

import android.content.Context;

import com.cydero.ads.R;

public class HyprMXConfig {
    public String distributorId;
    public String propertyId;

    public HyprMXConfig(String distributorId, String propertyId) {
        this.distributorId = distributorId;
        this.propertyId = propertyId;
    }

    /**
     * Reads both ids through Context.getString, which throws Resources.NotFoundException if a
     * resource is missing.
     */
    public static HyprMXConfig fromResources(Context context) {
        return new HyprMXConfig(
                context.getString(R.string.cydero_ads_config_network_hyprmx_distributor_id),
                context.getString(R.string.cydero_ads_config_network_hyprmx_property_id)
        );
    }
}
