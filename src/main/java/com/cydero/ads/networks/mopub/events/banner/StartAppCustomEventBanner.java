/*
 * Binds the MoPub banner wrapper to the StartApp provider taken from the Providers singleton, so
 * this banner event needs only a no-argument constructor.
 */
package com.cydero.ads.networks.mopub.events.banner;

import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.wrappers.MopubBannerWrapper;
import com.cydero.ads.networks.startapp.StartAppProvider;

public class StartAppCustomEventBanner extends MopubBannerWrapper<StartAppProvider> {
    public StartAppCustomEventBanner() {
        super(Providers.getInstance().getStartApp());
    }
}
