/*
 * Wraps the Ads library behind static methods and adds the app's own gating. initialize runs once
 * and does several things: it registers a remove-ads broadcast receiver, starts Ads, tags the
 * stored user id, installs a debug-only logger, preloads an incentivized ad, and subscribes to
 * inventory changes so the preload is retried. Banners and interstitials require adsEnabled.
 * Incentivized ads need a mutable setting, zero BonusRolls and a view count under a daily limit.
 * The launch ad needs a setting plus a LimitedEvent interval that is recorded when it is shown.
 */
package com.renvifen.core.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydero.ads.Ads;
import com.cydero.ads.BannerListener;
import com.cydero.ads.IncentivizedShowListener;
import com.cydero.ads.InterstitialLoadListener;
import com.cydero.ads.InterstitialShowListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.offerwall.interfaces.OfferWallListener;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.AdLogger;
import com.cydero.ads.utils.logging.LogEntry;
import com.renvifen.core.Application;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.yahtzee.R;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AdManager {

    /**
     * Set to true before any setup work, so any later call to initialize does nothing, even one
     * that follows a failure partway through the first.
     */
    private static boolean initialized = false;
    /**
     * Names the LimitedEvent records. The incentivized key is recorded on a granted reward. The
     * launch key is recorded when the launch ad is shown, and it is checked in shouldShowLaunchAd.
     */
    private final static String INCENTIVZED_LIMITED_EVENT_KEY = "com.renvifen.core.ads.ad_manager.incentivized_limited_event_key";
    private final static String LAUNCH_AD_LIMITED_EVENT_KEY = "com.renvifen.core.ads.ad_manager.launch_ad_limited_event_key";

    public static void initialize(final Application application) {

        if (!initialized) {
            initialized = true;

            // Captured once, so both the Ads logging switch and the Timber logger below follow the
            // same Config.DEBUG value.
            final boolean logEnabled = Config.DEBUG;
            // Handles the "com.cydero.ads.remove_ads" broadcast. It does nothing unless the
            // current activity is a BaseActivity, because that is what supplies the purchasing
            // manager.
            LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Activity activity = Ads.getCurrentActivity();
                    // The receiver works only from a BaseActivity, because that type supplies the
                    // purchasing manager AdController.removeAds needs. Any other activity, or
                    // none, makes the broadcast a no-op.
                    if (activity != null && activity instanceof com.renvifen.core.shared.BaseActivity) {
                        final GenericPurchasingManager purchasingManager = ((BaseActivity) activity).getPurchasingManager();
                        AdController.removeAds(activity, purchasingManager);
                    }

                }
            }, new IntentFilter("com.cydero.ads.remove_ads"));

            Ads.init(application);

            Ads.enableLogging(logEnabled);
            long currentUser = Preferences.getInstance().getUserId();

            // A value of -1 means no user is stored, so no userId keyword is added. An id of 42 is
            // stored as the string "42".
            if (currentUser != -1l) {
                Ads.getKeywordStore().put("userId", currentUser + "");
            }

            AdLog.registerAdLogger(new AdLogger() {
                @Override
                public void log(LogEntry logEntry) {
                    if (logEnabled) {
                        Timber.d(logEntry.toLogString());
                    }
                }
            });
            // Preloads right away, but only when the user is already eligible for an incentivized
            // ad.
            loadIncentivizedAd();

            // Eligibility depends on the BonusRolls quantity, so inventory changes can switch it
            // on. The subscriber reloads on each change for that reason.
            Application.getEventBus().register(new InventoryChangeSubscriber());
        }
    }

    /**
     * A public class, since the event bus calls it by reflection and the JVM (unlike ART) also
     * checks that the subscriber's class is accessible.
     */
    public static class InventoryChangeSubscriber {
        // Invoked by the event bus via reflection.
        @SuppressWarnings("unused")
        public void onEventMainThread(InventoryChangeEvent inventoryChangeEvent) {
            // loadIncentivizedAd repeats the eligibility check itself, so calling it on every
            // inventory event loads nothing while the user is ineligible.
            loadIncentivizedAd();
        }
    }

    /**
     * With ads disabled, no banner is placed and bannerListener is never called.
     */
    public static void placeBanner(Activity activity, FrameLayout frameLayout, BannerListener bannerListener) {
        if (adsEnabled()) {
            Ads.placeBannerAd(activity, frameLayout, bannerListener);
        }
    }

    public static void loadInterstitialAd() {
        if (adsEnabled()) {
            Ads.loadInterstitialAd();
        }
    }
    public static void loadInterstitialAd(InterstitialLoadListener loadListener) {
        if (adsEnabled()) {
            Ads.loadInterstitialAd(loadListener);
        }
    }

    /**
     * The listener may be null. When it is not, onAdShowComplete fires at once if ads are
     * disabled, or later on failure or when the interstitial finishes. Callers can therefore
     * resume their flow in every case this method handles, but onInterstitialShown alone does not
     * complete.
     */
    public static void showInterstitialAd(final AdShowListener listener) {
        if (!adsEnabled()) {
            if (listener != null) {
                listener.onAdShowComplete();
            }
        } else {

            Ads.showInterstitialAd(new InterstitialShowListener() {
                @Override
                public void onInterstitialShown() {
                }

                @Override
                public void onFailure(AdFailureReason adFailureReason) {
                    if (null != listener) {
                        listener.onAdShowComplete();
                    }
                }

                @Override
                public void onInterstitialFinished() {
                    if (null != listener) {
                        listener.onAdShowComplete();
                    }
                }
            });
        }
    }

    /**
     * Checks only eligibility, not adsEnabled, so incentivized ads load even when regular ads are
     * off.
     */
    public static void loadIncentivizedAd() {
        if (eligibileForIncentivized()) {
            Ads.loadIncentivizedAd();
        }
    }

    /**
     * Not gated by eligibility, and the listener must be non-null because every callback uses it.
     * If no ad is ready, a spinner is shown and the Ads library gets true back. When the ad loads,
     * the spinner is hidden and this method calls itself again with the same listener to show it.
     * On failure, the spinner is hidden and the flow completes.
     */
    public static void showIncentivizedAd(final IncentivizedAdShowListener listener) {

        Ads.showIncentivizedAd(new IncentivizedShowListener() {

            @Override
            public void onIncentivizedShown() {
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                SpinnerHelper.hideSpinner();
                listener.onAdShowComplete();
            }

            @Override
            public void onIncentivizedFinished() {
                listener.onAdShowComplete();
            }

            @Override
            public boolean onNoIncentivizedReady() {
                SpinnerHelper.showSpinner(Ads.getCurrentActivity());
                return true;
            }

            @Override
            public void onIncentivizedLoaded() {
                SpinnerHelper.hideSpinner();
                showIncentivizedAd(listener);
            }

            @Override
            public void onReward(boolean reward) {
                if (reward) {
                    // Only a granted reward is recorded against the incentivized key. The listener
                    // is told the result either way.
                    LimitedEvent.occur(INCENTIVZED_LIMITED_EVENT_KEY);
                }
                listener.onReward(reward);
            }
        });
    }


    /**
     * All three conditions must hold. For example, with the setting enabled, 0 BonusRolls and a
     * limit of 3: a count of 2 gives 3 > 2, so the user is eligible, while a count of 3 does not.
     * getCount also prunes and saves the history as a side effect.
     */
    public static boolean eligibileForIncentivized() {
        boolean v = Settings.getMutableBoolean(R.bool.incentivized_video_enabled)
                && InventoryManager.getQuantity(CommodityKey.BonusRolls) == 0
                && Settings.getMutableInt(R.integer.incentivized_video_limit) > IncentivizedAdViewHistory.getHistory().getCount();
        return v;
    }

    /**
     * Adds a check that the Ads library has an incentivized ad ready, on top of eligibility.
     */
    public static boolean canShowIncentivized() {
        return eligibileForIncentivized() && Ads.isIncentivizedAvailable();
    }

    // Convenience methods
    public static boolean adsEnabled() {
        return AdController.adsEnabled();
    }

    public static Activity getCurrentActivity() {
        return Ads.getCurrentActivity();
    }

    public static void showInterstitialAd() {
        showInterstitialAd(new AdShowListener() {
            @Override
            public void onAdShowComplete() {
            }
        });
    }

    public static void showOfferWall() {
        // Only failure gives the user feedback, an error toast. Shown and dismissed are ignored.
        Ads.showOfferWall(new OfferWallListener() {
            @Override
            public void onOfferWallShown() {
            }

            @Override
            public void onFailure() {
                SafeToast.show(R.string.error_offerwall, Toast.LENGTH_SHORT);
            }

            @Override
            public void onOfferWallDismissed() {
            }
        });
    }

    /**
     * Reads only the offerwall setting. It does not check adsEnabled.
     */
    public static boolean offerWallAvailable() {
        return Settings.getMutableBoolean(R.bool.offerwall_enabled);
    }

    /**
     * Preloads the "game_launch" placement through the PlayHaven provider under the same gate used
     * for showing it. The load result is ignored.
     */
    public static void loadLaunchAdIfShould(Activity activity) {
        if (shouldShowLaunchAd()) {
            Providers.getInstance().getPlayHaven().loadInternal(activity, new InterstitialProviderLoadListener() {
                @Override
                public void onInterstitialReady() {

                }

                @Override
                public void onFailure(AdFailureReason adFailureReason) {
                }
            }, "game_launch");
        }
    }

    /**
     * The interval check uses the same key that showLaunchAdIfShould records on a successful show,
     * so each shown launch ad feeds back into this gate. The hour count comes from a mutable
     * setting.
     */
    private static boolean shouldShowLaunchAd() {
        return adsEnabled() && Settings.getMutableBoolean(R.bool.show_ad_on_launch) && LimitedEvent.sinceInterval(LAUNCH_AD_LIMITED_EVENT_KEY, Settings.getMutableInt(R.integer.ad_on_launch_delay_hours), TimeUnit.HOURS);
    }

    public static void showLaunchAdIfShould(final Activity activity) {
        if (shouldShowLaunchAd()) {
            Providers.getInstance().getPlayHaven().showInternal(activity, new InterstitialProviderShowListener() {
                @Override
                public void onInterstitialShown() {
                    // The time is recorded only once the ad is actually shown, so a failed or
                    // unloaded placement does not start the delay.
                    LimitedEvent.occur(LAUNCH_AD_LIMITED_EVENT_KEY);
                }

                @Override
                public void onFailure(AdFailureReason adFailureReason) {
                    // A failure records no event, so the next launch can try again. The placement
                    // is cleared first.
                    Providers.getInstance().getPlayHaven().clearPlacement("game_launch");
                }

                @Override
                public void onInterstitialDismissed() {

                }

                @Override
                public void onRemoveAds(Context context) {

                }
            }, "game_launch");
        }
    }
}
