/*
 * Wraps the MobileAppTracker SDK. The constructor initializes it, sets the advertising or Android
 * ID on a background thread, and registers for activity callbacks so that each resume measures a
 * session. log first attaches the stored user ID. It then turns app opens, posted turns and
 * finished games into milestone actions counted through LimitedEvent, and measures any other type
 * under its HASOFFERS event name. Only attributedInstall is reported as subscribed.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;
import com.mobileapptracker.Tracker;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.io.IOException;

public class HasOffersReceiver implements Application.ActivityLifecycleCallbacks, AnalyticsReceiver{

    private static final String TAG = HasOffersReceiver.class.getCanonicalName();

    private MobileAppTracker tracker;

    public HasOffersReceiver(){
        MobileAppTracker.init(com.renvifen.core.Application.getContext(), Config.HASOFFERS_ADVERTISER_ID, Config.HASOFFERS_KEY);
        tracker = MobileAppTracker.getInstance();
        tracker.setDebugMode(Config.DEBUG);
        // Builds for the Amazon store report the package name with an .amazon suffix, so they are
        // tracked apart from the regular package.
        tracker.setPackageName(Config.STORE == Enums.Store.AmazonMarketplace ? com.renvifen.core.Application.getContext().getPackageName() +
                ".amazon" : com.renvifen.core.Application.getContext().getPackageName());
        // The advertising ID lookup blocks, so it runs off the calling thread; until it finishes,
        // neither ID has been set on the tracker by this code.
        new Thread(new Runnable(){
            public void run(){
                // Any failure to read the advertising ID, including a null result, falls back to
                // the device's ANDROID_ID.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(com.renvifen.core.Application.getContext());
                    tracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException | GooglePlayServicesNotAvailableException
                        | GooglePlayServicesRepairableException | NullPointerException e) {
                    // Unable to load ADID
                    tracker.setAndroidId(Settings.Secure.getString(
                            com.renvifen.core.Application.getContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                }
            }
        }).start();
        com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void log(Event event) {
        long userId = Preferences.getInstance().getUserId();
        // IDs below zero are skipped, leaving whatever user ID the tracker already had.
        if (userId > -1) {
            tracker.setUserId("" + userId);
        }

        switch(event.getEventType()) {
            case appOpen:
                recordAppOpen();
                break;
            case turnPosted:
                recordPlay();
                break;
            case gameOver:
                recordCompletedGame();
                break;
            case attributedInstall:
                // There is no break here: after the referrer is passed to Tracker, the default
                // branch also measures the install under its HASOFFERS name.
                new Tracker().onReceive(((OtherEvents.AttributedInstall) event).context, ((OtherEvents.AttributedInstall) event).intent);
            default:
                log(event.getEventType().getName(AnalyticsRecipient.HASOFFERS));
        }
    }

    @Override
    public void setSuperProperty(String key, String value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, long value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        // n/a
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Only attributed installs are declared here, though log still handles the other types if
        // it is handed them.
        switch (eventType) {
            case attributedInstall:
                return true;
            default:
                return false;
        }
    }

    private void log(String actionName) {
        tracker.measureAction(actionName);
    }

    private void recordPlay() {
        // The first_move_played action fires only when the count returned for GAME_play is exactly
        // 1.
        LimitedEvent.State state = LimitedEvent.occur("GAME_play");
        if (state.getCount() == 1) {
            tracker.measureAction("first_move_played");
        }
    }

    private void recordCompletedGame() {
        // Reads the GAME_COMPLETED count without recording an occurrence here. A count of 1, 5, 25
        // or 100 measures games_completed_001, _005, _025 or _100; any other count measures
        // nothing.
        int count = LimitedEvent.getCount("GAME_COMPLETED");
        switch (count) {
            case 1:
            case 5:
            case 25:
            case 100:
                log(String.format("games_completed_%03d", count));
                break;
        }
    }

    private void recordAppOpen() {
        // Records an app open and reads the count back. %03d pads the count, so 5 measures
        // app_opens_005 and 100 measures app_opens_100, while a count of 1 measures nothing.
        int count = LimitedEvent.occur("has_offers_app_open").getCount();
        switch (count) {
            case 2:
            case 5:
            case 25:
            case 100:
                log(String.format("app_opens_%03d", count));
                break;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // n/a
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // n/a
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each activity resume counts as one session measurement.
        tracker.measureSession();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // n/a
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // n/a
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // n/a
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // n/a
    }
}
