package com.cydero.ads.networks;

import android.content.Context;

import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.networks.hypermx.HyprMXConfig;
import com.cydero.ads.networks.hypermx.HyprMXProvider;
import com.cydero.ads.networks.mopub.MopubConfig;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.playhaven.PlayHavenConfig;
import com.cydero.ads.networks.playhaven.PlayHavenProvider;
import com.cydero.ads.networks.startapp.StartAppProvider;

/**
 * The one instance of each ad network's provider, made by Ads.init from the app's configuration.
 * MoPub's custom events, which MoPub creates itself, find their provider here.
 */
public class Providers {
    private static Providers instance;

    private final MopubMediator mopub;
    private final PlayHavenProvider playHaven;
    private final HyprMXProvider hyprMX;
    private final StartAppProvider startApp;

    private Providers(Context context) {
        // No header-bidding partner is set up, so banners carry no bid keywords.
        mopub = new MopubMediator(MopubConfig.fromResources(context), new AppnexusPrebid(null));
        playHaven = new PlayHavenProvider(context, PlayHavenConfig.fromResources(context));
        hyprMX = new HyprMXProvider(context, HyprMXConfig.fromResources(context));
        startApp = new StartAppProvider();
    }

    public static synchronized Providers init(Context context) {
        if (instance == null) {
            instance = new Providers(context);
        }
        return instance;
    }

    public static Providers getInstance() {
        return instance;
    }

    public MopubMediator getMopub() {
        return mopub;
    }

    public PlayHavenProvider getPlayHaven() {
        return playHaven;
    }

    public HyprMXProvider getHyprMX() {
        return hyprMX;
    }

    public StartAppProvider getStartApp() {
        return startApp;
    }
}
