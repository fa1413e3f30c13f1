/*
 * Adapts the PlayHaven SDK to the interstitial provider interface and keeps preloaded placements
 * in a map keyed by placement tag. The constructor configures the SDK and sends an open request,
 * guarded by a static flag shared by all instances. loadInternal preloads a placement and stores
 * it under its tag once content loads. showInternal removes the placement, registers a global
 * listener for failure or dismissal, and launches the full-screen activity. SDK callbacks are
 * reposted through a Handler created on the calling thread, so listeners run on that thread's
 * looper. The interface methods always use the game_turn tag.
 */
package com.cydero.ads.networks.playhaven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.HashMap;
import java.util.Map;

public class PlayHavenProvider extends EmptyActivityLifecycleCallbacks implements InterstitialAdProvider {
    /**
     * Each tag serves both as the PlayHaven placement name and as the placementMap key; only the
     * turn tag is used by the interface methods below.
     */
    public static final String PLACEMENT_TAG_LAUNCH = "game_launch";
    public static final String PLACEMENT_TAG_TURN = "game_turn";

    /**
     * Holds at most one loaded placement per tag. A newer load for the same tag replaces the
     * entry, and show or clearPlacement removes it.
     */
    public Map<String, Placement> placementMap = new HashMap<>();
    private PreferenceManager.OnActivityResultListener listener;
    /**
     * Static, so configuration runs only while no earlier construction has succeeded.
     */
    private static boolean configured;

    public PlayHavenProvider(Context context, PlayHavenConfig config) {
        if (!configured) {
            try {
                PlayHaven.configure(context, config.token, config.secret);
                final OpenRequest open = new OpenRequest();
                open.send(context);
                // Set only after both configure and send return, so an exception from either
                // leaves it false and the next constructor tries again.
                PlayHavenProvider.configured = true;
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.NONE, EventType.AD_NETWORK_CONFIGURED);
            } catch (PlayHavenException e) {
                // The failure is only logged; the provider is still constructed, and later loads
                // go to an unconfigured SDK.
                Log.e(PlayHavenProvider.class.getSimpleName(), "PlayHaven configuration or open request failed", e);
            }
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, InterstitialProviderLoadListener listener) {
        this.loadInternal(activity, listener, PLACEMENT_TAG_TURN);
    }

    public void loadInternal(Activity activity, final InterstitialProviderLoadListener listener, final String placementTag) {
        // A no-argument Handler binds to the current thread's Looper, so this method must run on a
        // thread that has one, normally the main thread.
        final Handler handler = new Handler();
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED);
        // The placement name is the tag itself, for example "game_turn" for loadInterstitialAd.
        final Placement placement = new Placement(placementTag);
        placement.setListener(new PlacementListener() {
            @Override
            public void contentLoaded(Placement placement) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED);
                        // Stored only on success, overwriting any earlier placement under the same
                        // tag.
                        placementMap.put(placementTag, placement);
                        listener.onInterstitialReady();
                    }
                });
            }

            @Override
            public void contentFailed(Placement placement, PlayHavenException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED);
                        // Every content failure is reported as NO_AD_AVAILABLE, and the exception
                        // is neither logged nor passed on.
                        listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
                    }
                });
            }

            // Dismissal during a load is ignored; dismissals are handled by the listener that
            // showInternal registers.
            @Override
            public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle bundle) {
            }
        });

        // Preloading is asynchronous, and its result arrives only through the listener set above.
        placement.preload(activity);
    }

    @Override
    public void showInterstitialAd(Activity activity, InterstitialProviderShowListener listener) {
        this.showInternal(activity, listener, PLACEMENT_TAG_TURN);
    }

    /**
     * Drops a loaded placement without showing it, so a later show for that tag fails with
     * NO_AD_AVAILABLE.
     */
    public void clearPlacement(String placementTag) {
        this.placementMap.remove(placementTag);
    }

    public void showInternal(final Activity activity, final InterstitialProviderShowListener listener, final String placementTag) {
        final Handler handler = new Handler();

        // remove rather than get, so each loaded placement is shown at most once and a second show
        // fails until the tag is loaded again.
        Placement placement = this.placementMap.remove(placementTag);
        if (placement != null) {
            // Registered with PlayHaven globally, not on the placement. It unregisters itself on
            // failure or dismissal, so it reports only one outcome per show.
            PlayHaven.registerPlacementListener(new PlacementListener() {
                @Override
                public void contentLoaded(Placement placement) {
                }

                @Override
                public void contentFailed(Placement placement, PlayHavenException e) {
                    // Unregisters before posting, so this listener is not called again for later
                    // placements.
                    PlayHaven.unRegisterPlacementListener(this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED);
                            listener.onFailure(AdFailureReason.UNSPECIFIED);
                        }
                    });
                }

                @Override
                public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle bundle) {
                    PlayHaven.unRegisterPlacementListener(this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_DISMISSED);
                            listener.onInterstitialDismissed();
                        }
                    });
                }
            });

            Intent intent = FullScreen.createIntent(activity, placement);
            // onInterstitialShown fires right after the activity is started, so a later
            // contentFailed can still follow it with onFailure.
            activity.startActivity(intent);
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_DISPLAYED);
            listener.onInterstitialShown();
        } else {
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.PlayHaven, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED);
            listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
        }
    }

    /**
     * No invalidation listeners are kept.
     */
    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener) { }

    /**
     * Does nothing; placementMap keeps its entries.
     */
    @Override
    public void invalidateInterstitial() { }
}
