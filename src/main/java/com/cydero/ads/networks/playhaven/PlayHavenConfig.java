/*
 * Holds the token and secret that PlayHavenProvider passes to PlayHaven.configure, either given
 * directly or read from string resources.
 */
package com.cydero.ads.networks.playhaven;

import android.content.Context;

import com.cydero.ads.R;

public class PlayHavenConfig {
    public String token;
    public String secret;

    public PlayHavenConfig(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /**
     * Reads the token and then the secret, matching the constructor's argument order.
     */
    public static PlayHavenConfig fromResources(Context context) {
        return new PlayHavenConfig(
                context.getString(R.string.cydero_ads_config_network_playhaven_token),
                context.getString(R.string.cydero_ads_config_network_playhaven_secret)
        );
    }
}
