/*
 * A Robolectric test of the Ads facade. It initializes Ads with the application, starts an
 * activity, then loads and shows an interstitial. It checks the callbacks received in order, the
 * log entries recorded through a registered logger, and that a second show finds no ad. The load
 * listener and every show listener write to one list, so its order is the order of callbacks.
 */
package com.cydero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.AdLogger;
import com.cydero.ads.utils.logging.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdsTest {
    /**
     * Shared by all listeners, so index 3 holds the outcome of the second show.
     */
    private final List<String> reported = new ArrayList<>();

    @Test
    public void interstitialIsLoadedAndShownByItsProviderAndReportedToTheCaller() {
        final List<String> log = new ArrayList<>();
        AdLog.registerAdLogger(new AdLogger() {
            @Override
            public void log(LogEntry logEntry) {
                log.add(logEntry.getNetwork() + " " + logEntry.getEventType());
            }
        });
        Ads.init(RuntimeEnvironment.getApplication());
        // setup runs the activity through create, start and resume before any ad call.
        Robolectric.buildActivity(Activity.class).setup();

        Ads.loadInterstitialAd(new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoaded() {
                reported.add("loaded");
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                reported.add("load failed " + reason);
            }
        });
        // Load results arrive through the main looper, and running its queued tasks delivers them
        // before show is called.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        Ads.showInterstitialAd(showListener());
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        assertEquals(Arrays.asList("loaded", "shown", "finished"), reported);
        // The log goes into the failure message so a missing event can be seen; containsAll
        // tolerates other entries and any order.
        assertTrue(log.toString(), log.containsAll(Arrays.asList("MoPub AD_LOAD_SUCCEEDED", "MoPub AD_DISPLAYED", "MoPub AD_DISMISSED")));

        // The ad was used up by its show.
        Ads.showInterstitialAd(showListener());
        // Read without running the looper, so the no-ad failure must already be reported when
        // showInterstitialAd returns.
        assertEquals("failed NO_AD_AVAILABLE", reported.get(3));
    }

    /**
     * Each call builds a new listener, but all of them write to the same list.
     */
    private InterstitialShowListener showListener() {
        return new InterstitialShowListener() {
            @Override
            public void onInterstitialShown() {
                reported.add("shown");
            }

            @Override
            public void onFailure(AdFailureReason adFailureReason) {
                reported.add("failed " + adFailureReason);
            }

            @Override
            public void onInterstitialFinished() {
                reported.add("finished");
            }
        };
    }
}
