/*
 * Static facade over the ad networks. init must run once with the Application before the load and
 * show calls can succeed. All state lives in static fields: a lifecycle callback keeps
 * currentActivity pointing at the last resumed activity, and the load, show and failover code
 * reads it for each network call. An interstitial load runs through interstitialProviders in order
 * until one is ready and stores that provider in readyInterstitial, which showInterstitialAd then
 * consumes. Rewarded video keeps its own loading flag and waiting list, and finishes when the
 * class of the activity that showed it resumes again.
 */
package com.cydero.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialAdProvider;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.networks.mopub.MopubMediator;
import com.cydero.ads.networks.playhaven.PlayHavenProvider;
import com.cydero.ads.offerwall.interfaces.OfferWallListener;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.analytics.TitanAdLogger;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad framework's entry point, used from the main thread. Interstitials are asked of MoPub first
 * and, when it has none, of PlayHaven (a failover); the provider that loaded one shows it. Banners
 * come from MoPub, rewarded video from HyprMX, the offer wall from PlayHaven. Every result is
 * reported to the caller's listener.
 */
public class Ads {
    /**
     * A single store for the process; its methods are synchronized, unlike the rest of this class.
     */
    private static final KeywordStore keywordStore = new KeywordStore();
    /**
     * PlayHaven placement name passed to both the load and the show of the offer wall.
     */
    private static final String OFFER_WALL_PLACEMENT = "offer_wall";
    /**
     * The last resumed activity, null before the first resume and after it is destroyed. Most
     * network calls use it, and unavailable() treats null as NO_ACTIVITY.
     */
    private static Activity currentActivity;

    /**
     * Null until init, so it also serves as the initialization check; the array order is the
     * failover order.
     */
    private static InterstitialAdProvider[] interstitialProviders;
    /**
     * Provider holding a loaded interstitial; cleared when the ad is shown or when that provider
     * invalidates it.
     */
    private static InterstitialAdProvider readyInterstitial;
    /**
     * Listeners of the load in progress; null while no interstitial is loading.
     */
    private static List<InterstitialLoadListener> interstitialLoadListeners;
    /**
     * True from a show request until the ad is dismissed or fails, so a second show is refused.
     */
    private static boolean interstitialShowing;

    private static IncentivizedAdProvider incentivizedProvider;
    /**
     * Set while a rewarded load is in flight, so further load requests join it instead of starting
     * another.
     */
    private static boolean incentivizedLoading;
    /**
     * Show callers that chose to wait; each gets one load result and is then dropped.
     */
    private static final List<IncentivizedShowListener> incentivizedWaitingListeners = new ArrayList<>();
    /**
     * Listener of a rewarded video that has been shown and not yet rewarded.
     */
    private static IncentivizedShowListener incentivizedShowing;
    /**
     * Activity the video was shown from; only its class is compared on resume.
     */
    private static Activity incentivizedActivity;

    public static void init(Application application) {
        Providers providers = Providers.init(application);
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Set before the reward check, so the reward callbacks see the resumed activity as
                // current.
                currentActivity = activity;
                // Back on the activity that showed the rewarded video: the video is over.
                if (incentivizedShowing != null && activity.getClass() == incentivizedActivity.getClass()) {
                    // Comparing classes lets a new instance of the same activity end the video.
                    // The fields are cleared before the callbacks, so a listener that starts
                    // another video at once is not cleared afterwards.
                    IncentivizedShowListener listener = incentivizedShowing;
                    incentivizedShowing = null;
                    incentivizedActivity = null;
                    listener.onReward(true);
                    listener.onIncentivizedFinished();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the field; an older activity destroyed after a
                // newer one resumed leaves the newer one in place.
                if (activity == currentActivity) {
                    currentActivity = null;
                }
            }
        });
        // Each network also receives lifecycle events directly.
        application.registerActivityLifecycleCallbacks(providers.getMopub());
        application.registerActivityLifecycleCallbacks(providers.getPlayHaven());
        application.registerActivityLifecycleCallbacks(providers.getHyprMX());

        // MoPub is tried first, and PlayHaven only when MoPub fails.
        interstitialProviders = new InterstitialAdProvider[]{providers.getMopub(), providers.getPlayHaven()};
        InterstitialInvalidationListener invalidationListener = new InterstitialInvalidationListener() {
            @Override
            public void onInterstitialInvalidated(InterstitialAdProvider provider) {
                // An invalidation from the other provider leaves the stored one alone.
                if (provider == readyInterstitial) {
                    readyInterstitial = null;
                }
            }
        };
        for (InterstitialAdProvider provider : interstitialProviders) {
            provider.registerInterstitialInvalidationListener(invalidationListener);
        }
        incentivizedProvider = providers.getHyprMX();
        AdLog.registerAdLogger(new TitanAdLogger());
    }

    public static void enableLogging(boolean enabled) {
        AdLog.setEnabled(enabled);
    }

    public static KeywordStore getKeywordStore() {
        return keywordStore;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void placeBannerAd(Activity activity, final FrameLayout container, final BannerListener listener) {
        // The provider array doubles as the init check. Banners need no current activity, because
        // the given one is used.
        if (interstitialProviders == null) {
            listener.onFailure(AdFailureReason.SYSTEM_UNINITIALIZED);
            return;
        }
        final MopubMediator mediator = Providers.getInstance().getMopub();
        mediator.createBannerAd(activity, new BannerProviderListener() {
            @Override
            public void onBannerCreated(final View view, final AdBanner adBanner) {
                // Any earlier banner in the container is removed first.
                container.removeAllViews();
                container.addView(view);
                // The wrapper's destroy also takes the view out of the container before the
                // network banner is destroyed.
                listener.onBannerPlaced(new AdBanner() {
                    @Override
                    public void destroy() {
                        container.removeView(view);
                        adBanner.destroy();
                    }
                });
            }

            @Override
            public void onBannerAdLoaded() {
                listener.onBannerLoaded();
            }

            @Override
            public void onBannerLoadFailed(AdBanner adBanner, AdFailureReason adFailureReason) {
                listener.onFailure(adFailureReason);
            }

            @Override
            public void onBannerClicked() {
                // Banner clicks are only logged, not forwarded to the caller.
                AdLog.log(SystemLayer.SYSTEM, mediator.network(), AdType.BANNER, EventType.AD_CLICKED);
            }
        });
    }

    public static void loadInterstitialAd() {
        // Loads without a listener, as a preload; the result shows only in readyInterstitial.
        loadInterstitialAd(null);
    }

    /**
     * Reports at once when an interstitial is already loaded, and joins a load in progress.
     */
    public static void loadInterstitialAd(InterstitialLoadListener listener) {
        if (readyInterstitial != null) {
            if (listener != null) {
                listener.onInterstitialLoaded();
            }
            return;
        }
        // A non-null listener list means a load is in progress.
        boolean loading = interstitialLoadListeners != null;
        if (!loading) {
            interstitialLoadListeners = new ArrayList<>();
        }
        if (listener != null) {
            interstitialLoadListeners.add(listener);
        }
        // A joining call only adds its listener; with two calls during one load, both listeners
        // hear the single result.
        if (loading) {
            return;
        }
        // Checked after the list is set up, so a failure here reaches the listener and resets the
        // list through interstitialLoadFinished.
        AdFailureReason reason = unavailable();
        if (reason != null) {
            AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
            interstitialLoadFinished(reason);
        } else {
            loadInterstitial(0);
        }
    }

    private static void loadInterstitial(final int index) {
        final InterstitialAdProvider provider = interstitialProviders[index];
        // Logs from this point on are marked as failover when a later provider is tried.
        AdLog.setFailover(AdType.INTERSTITIAL, index > 0);
        InterstitialProviderLoadListener providerListener = new InterstitialProviderLoadListener() {
            @Override
            public void onInterstitialReady() {
                // Set before the listeners run, so a listener can show the ad at once.
                readyInterstitial = provider;
                interstitialLoadFinished(null);
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                // With two providers, a failure at index 0 while an activity exists tries index 1;
                // a failure at index 1, or with no activity, ends the load with this provider's
                // reason.
                if (index + 1 < interstitialProviders.length && currentActivity != null) {
                    loadInterstitial(index + 1);
                } else {
                    interstitialLoadFinished(adFailureReason);
                }
            }
        };
        // A provider that throws is treated as a failure, so failover still goes on.
        try {
            provider.loadInterstitialAd(currentActivity, providerListener);
        } catch (RuntimeException e) {
            AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(AdFailureReason.UNCAUGHT_EXCEPTION), new Pair<String, Object>("Error", e));
            providerListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    private static void interstitialLoadFinished(AdFailureReason failure) {
        List<InterstitialLoadListener> listeners = interstitialLoadListeners;
        // Cleared before the callbacks, so a listener that calls loadInterstitialAd starts a fresh
        // load rather than joining the finished one. This runs only while a load is in progress,
        // when the list is non-null.
        interstitialLoadListeners = null;
        for (InterstitialLoadListener listener : listeners) {
            if (failure == null) {
                listener.onInterstitialLoaded();
            } else {
                listener.onFailure(failure);
            }
        }
    }

    public static void showInterstitialAd(final InterstitialShowListener listener) {
        AdFailureReason reason = unavailable();
        // Checks in order: not initialized or no activity, then an ad already on screen, then no
        // loaded ad.
        if (reason == null && interstitialShowing) {
            reason = AdFailureReason.INTERSTITIAL_ALREADY_DISPLAYING;
        } else if (reason == null && readyInterstitial == null) {
            reason = AdFailureReason.NO_AD_AVAILABLE;
        }
        if (reason != null) {
            AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(reason));
            listener.onFailure(reason);
            return;
        }
        InterstitialAdProvider provider = readyInterstitial;
        // The loaded ad is consumed before showing, so it is shown at most once; after a failed
        // show the caller must load again.
        readyInterstitial = null;
        interstitialShowing = true;
        InterstitialProviderShowListener providerListener = new InterstitialProviderShowListener() {
            @Override
            public void onInterstitialShown() {
                listener.onInterstitialShown();
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                // Failure and dismissal both end the showing state; onInterstitialShown does not.
                interstitialShowing = false;
                listener.onFailure(adFailureReason);
            }

            @Override
            public void onInterstitialDismissed() {
                interstitialShowing = false;
                listener.onInterstitialFinished();
            }

            @Override
            public void onRemoveAds(Context context) {
                // Sent as an in-process local broadcast with this action, so only receivers
                // registered with LocalBroadcastManager for it hear it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.cydero.ads.remove_ads"));
            }
        };
        try {
            // A throw here goes through the same failure path, which resets the showing flag.
            provider.showInterstitialAd(currentActivity, providerListener);
        } catch (RuntimeException e) {
            AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(AdFailureReason.UNCAUGHT_EXCEPTION), new Pair<String, Object>("Error", e));
            providerListener.onFailure(AdFailureReason.UNCAUGHT_EXCEPTION);
        }
    }

    public static boolean isIncentivizedAvailable() {
        // False before init, when there is no provider.
        return incentivizedProvider != null && incentivizedProvider.isIncentivizedReady();
    }

    public static void loadIncentivizedAd() {
        // Returns without notifying anyone when a load is already running or a video is ready;
        // waiting listeners then hear from the running load.
        if (incentivizedLoading || isIncentivizedAvailable()) {
            return;
        }
        // HyprMX prepares with the application context, so a video preloads before any activity.
        AdFailureReason reason = incentivizedProvider == null ? AdFailureReason.SYSTEM_UNINITIALIZED : null;
        if (reason != null) {
            AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(reason));
            // Waiting listeners are told of the failure, so a show caller that chose to wait
            // before init still gets an answer.
            incentivizedLoadFinished(reason);
            return;
        }
        // Set before calling the provider, so a synchronous answer clears it instead of being
        // overwritten by it.
        incentivizedLoading = true;
        incentivizedProvider.loadIncentivized(currentActivity, new IncentivizedProviderLoadListener() {
            @Override
            public void onIncentivizedReady() {
                incentivizedLoadFinished(null);
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                incentivizedLoadFinished(adFailureReason);
            }
        });
    }

    private static void incentivizedLoadFinished(AdFailureReason failure) {
        incentivizedLoading = false;
        // Copied and cleared before the callbacks, so a listener that asks to wait again is kept
        // for the next load. Waiting listeners only learn that a video loaded; they must call
        // showIncentivizedAd themselves.
        List<IncentivizedShowListener> waitingListeners = new ArrayList<>(incentivizedWaitingListeners);
        incentivizedWaitingListeners.clear();
        for (IncentivizedShowListener waiting : waitingListeners) {
            if (failure == null) {
                waiting.onIncentivizedLoaded();
            } else {
                waiting.onFailure(failure);
            }
        }
    }

    /**
     * Without a loaded video the listener chooses between waiting for a load and failing. The
     * reward is granted when the user is back on the activity that showed the video.
     */
    public static void showIncentivizedAd(final IncentivizedShowListener listener) {
        if (!isIncentivizedAvailable()) {
            // A true answer from the listener means wait: it joins the waiting list, and a load
            // starts or is joined.
            if (listener.onNoIncentivizedReady()) {
                incentivizedWaitingListeners.add(listener);
                loadIncentivizedAd();
            } else {
                listener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
            }
            return;
        }
        // Checked only after availability, so with no activity and no video the listener is first
        // asked whether to wait.
        if (currentActivity == null) {
            listener.onFailure(AdFailureReason.NO_ACTIVITY);
            return;
        }
        // Captured so the resume check compares against the activity that showed the video, even
        // if currentActivity changes.
        final Activity activity = currentActivity;
        incentivizedProvider.showIncentivized(activity, new IncentivizedProviderShowListener() {
            @Override
            public void onIncentivizedAdShown() {
                // Recorded only once the network reports the video as shown, so the resume reward
                // applies only to a video that actually appeared.
                incentivizedShowing = listener;
                incentivizedActivity = activity;
                listener.onIncentivizedShown();
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                // A failed show leaves no reward pending, since the fields are set only in
                // onIncentivizedAdShown.
                listener.onFailure(adFailureReason);
            }
        });
    }

    /**
     * The offer wall is a PlayHaven placement of its own, loaded when asked for and shown full
     * screen until it is closed.
     */
    public static void showOfferWall(final OfferWallListener listener) {
        // Offer wall failures reach the listener without a reason; only the log keeps it.
        AdFailureReason reason = unavailable();
        if (reason != null) {
            AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, AdType.OFFERWALL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(reason));
            listener.onFailure();
            return;
        }
        // Both the load and the show use this activity, even if another one resumes in between.
        final Activity activity = currentActivity;
        final PlayHavenProvider playHaven = Providers.getInstance().getPlayHaven();
        final InterstitialProviderShowListener showListener = new InterstitialProviderShowListener() {
            @Override
            public void onInterstitialShown() {
                listener.onOfferWallShown();
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                listener.onFailure();
            }

            @Override
            public void onInterstitialDismissed() {
                listener.onOfferWallDismissed();
            }

            // The offer wall does not forward remove-ads requests.
            @Override
            public void onRemoveAds(Context context) {
            }
        };
        playHaven.loadInternal(activity, new InterstitialProviderLoadListener() {
            @Override
            public void onInterstitialReady() {
                playHaven.showInternal(activity, showListener, OFFER_WALL_PLACEMENT);
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                AdLog.log(SystemLayer.SYSTEM, AdNetwork.PlayHaven, AdType.OFFERWALL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(adFailureReason));
                listener.onFailure();
            }
        }, OFFER_WALL_PLACEMENT);
    }

    private static AdFailureReason unavailable() {
        // Initialization is checked before the activity, so before init the reason is always
        // SYSTEM_UNINITIALIZED.
        if (interstitialProviders == null) {
            return AdFailureReason.SYSTEM_UNINITIALIZED;
        }
        return currentActivity == null ? AdFailureReason.NO_ACTIVITY : null;
    }

    /**
     * Targeting keywords sent with every MoPub request.
     */
    public static class KeywordStore {
        /**
         * Insertion order is kept; putting an existing key again replaces its value but keeps its
         * place.
         */
        private final Map<String, String> keywords = new LinkedHashMap<>();

        public synchronized void put(String key, String value) {
            keywords.put(key, value);
        }

        /**
         * "key:value" pairs joined by commas, or null when there are none.
         */
        public synchronized String toMopubString() {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : keywords.entrySet()) {
                // A comma goes before every pair but the first: put("age", "30") then put("lang",
                // "en") gives age:30,lang:en.
                builder.append(builder.length() == 0 ? "" : ",").append(entry.getKey()).append(':').append(entry.getValue());
            }
            return builder.length() == 0 ? null : builder.toString();
        }
    }
}
