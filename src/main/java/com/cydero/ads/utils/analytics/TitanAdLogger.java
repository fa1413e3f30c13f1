/*
 * Turns ad-system log entries into ad-event calls on the analytics Tracker, so the AdLogger
 * pipeline feeds ad metrics into analytics when that class can be loaded. On the first log call it
 * checks once whether the Tracker class exists. It then maps the entry's event type and ad type to
 * the tracker's enums and drops the entry if either has no mapping. For an entry that passes, it
 * reads the failover flag, a failure-reason string from the "Reason" extra and a lowercased
 * network name, and hands them to Tracker.trackAd.
 */
package com.cydero.ads.utils.analytics;

import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.AdLogger;
import com.cydero.ads.utils.logging.LogEntry;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.AdEvent;
import com.cydero.analytics.model.AdType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Methods for recording ad event metrics using Titan's event tracking
 * system.
 */
public class TitanAdLogger implements AdLogger {
    /**
     * Set to true before the class lookup runs, so later log calls skip the check whether the
     * lookup succeeded or not.
     */
    AtomicBoolean hasCheckedExistence = new AtomicBoolean(false);
    /**
     * Becomes true only when the class lookup succeeds; while it is false, log ignores every
     * entry.
     */
    AtomicBoolean titanExists = new AtomicBoolean(false);

    @Override
    public void log(LogEntry logEntry) {
        // The check runs lazily on the first log call, not at construction.
        if (!hasCheckedExistence.get()) {
            performExistenceCheck();
        }

        if (titanExists.get()) {
            // An event type with no case in adEventFromLogEntry yields null, so the entry is not
            // tracked.
            AdEvent adEvent = adEventFromLogEntry(logEntry);
            // If the log entry is not a valid AdEvent, @adEvent will be null.
            if (adEvent != null) {
                AdType adType = adTypeFromLogEntry(logEntry);
                // Proceed only if the entry provides a valid AdType.
                if (adType != null) {
                    boolean isBackfill = isBackfillFromLogEntry(logEntry);
                    // Null when the entry carries no "Reason" extra holding an AdFailureReason.
                    String failureReason = adFailureReasonFromLogEntry(logEntry);
                    String network = adNetworkFromLogEntry(logEntry);
                    extrasFromLogEntry(logEntry);

                    Tracker.trackAd(adEvent, isBackfill, failureReason, network, adType);
                }
            }
        }
    }

    private void performExistenceCheck() {
        hasCheckedExistence.set(true);
        try {
            // Passing false for initialize loads the class without running its static
            // initializers. Any Throwable, including linkage errors, counts as the class being
            // absent.
            Class.forName("com.cydero.analytics.Tracker", false, getClass().getClassLoader());
            titanExists.set(true);
        } catch (Throwable e) {
            logError("Cannot track ad events through Titan because Titan does not exist.");
        }
    }

    /**
     * Load-failed and display-failed both map to FAILURE, so the tracker cannot tell them apart by
     * event alone. Any other type falls through the switch and returns null.
     */
    private static AdEvent adEventFromLogEntry(LogEntry logEntry) {
        AdEvent adEvent = null;
        switch (logEntry.getEventType()) {
            case AD_LOAD_REQUESTED:
                adEvent = AdEvent.REQUEST;
                break;
            case AD_LOAD_SUCCEEDED:
                adEvent = AdEvent.LOADED;
                break;
            case AD_LOAD_FAILED:
                adEvent = AdEvent.FAILURE;
                break;
            case AD_DISPLAY_FAILED:
                adEvent = AdEvent.FAILURE;
                break;
            case AD_DISPLAYED:
                adEvent = AdEvent.SHOW;
                break;
            case AD_CLICKED:
                adEvent = AdEvent.CLICK;
                break;
        }
        return adEvent;
    }

    private static boolean isBackfillFromLogEntry(LogEntry logEntry) {
        return logEntry.isInitiatedFromFailover();
    }

    /**
     * Returns the first "Reason" extra that holds an AdFailureReason, converted by toTitanString.
     * A "Reason" extra of another type is reported as an error and the search goes on; null means
     * none matched. For example, extras [("Reason","x"), ("Reason",TIMEOUT)] log one error and
     * yield "timeout".
     */
    private static String adFailureReasonFromLogEntry(LogEntry logEntry) {
        // Look through the extras for the first AdFailureReason under the "Reason" key.
        for (Pair<String, Object> extra : logEntry.getExtras()) {
            if ("Reason".equals(extra.first)) {
                Object potentialFailureReason = extra.second;
                if (potentialFailureReason instanceof AdFailureReason) {
                    return toTitanString((AdFailureReason) potentialFailureReason);
                }
                logError("extra with key Reason is not an AdFailureReason instance.");
            }
        }
        return null;
    }

    /**
     * Any reason without a case keeps the "unknown" default.
     */
    private static String toTitanString(AdFailureReason adFailureReason) {
        String titanReason = "unknown";
        switch (adFailureReason) {
            case NO_AD_AVAILABLE:
                titanReason = "no_fill";
                break;
            case NETWORK_ERROR:
                titanReason = "network_error";
                break;
            case INTERSTITIAL_ALREADY_DISPLAYING:
                titanReason = "ad_already_displaying";
                break;
            case TIMEOUT:
                titanReason = "timeout";
                break;
            case NO_ACTIVITY:
                titanReason = "no_activity";
                break;
            case UNCAUGHT_EXCEPTION:
                titanReason = "uncaught_exception";
                break;
            case SYSTEM_UNINITIALIZED:
                titanReason = "system_uninitialized";
                break;
        }
        return titanReason;
    }

    /**
     * For example, a network whose toString is "Foo" is sent as "foo".
     */
    private static String adNetworkFromLogEntry(LogEntry logEntry) {
        // The network name is passed on as our own name, lowercased.
        return logEntry.getNetwork().toString().toLowerCase();
    }

    /**
     * Returns null for any ad type without a case, which makes log drop the entry.
     */
    private static AdType adTypeFromLogEntry(LogEntry logEntry) {
        AdType adType = null;
        switch (logEntry.getAdType()) {
            case INTERSTITIAL:
                adType = AdType.INTERSTITIAL;
                break;
            case INCENTIVIZED:
                adType = AdType.INCENTIVIZED;
                break;
            case BANNER:
                adType = AdType.BANNER;
                break;
        }
        return adType;
    }

    /**
     * Stores each extra except "Reason", with its value turned into a string. It returns null
     * rather than an empty map when there are no extras, and a later extra with the same key
     * replaces an earlier one.
     */
    private static Map<String, Object> extrasFromLogEntry(LogEntry logEntry) {
        Map<String, Object> extras = null;
        if (logEntry.getExtras().length != 0) {
            extras = new HashMap<String, Object>(logEntry.getExtras().length);
            for (Pair<String, Object> extraEntry : logEntry.getExtras()) {
                // The failure reason is actually extracted elsewhere. Don't include that in the
                // extras.
                if (!"Reason".equals(extraEntry.first)) {
                    extras.put(extraEntry.first, extraEntry.second.toString());
                }
            }
        }
        return extras;
    }

    private static void logError(String errorMessage) {
        // The entry uses the SYSTEM layer with no network, ad type or event, and carries the
        // message as an "Error" extra. If such an entry reaches this logger, its NONE event type
        // has no mapping, so it is not tracked.
        AdLog.log(SystemLayer.SYSTEM, AdNetwork.None, com.cydero.ads.utils.logging.enums.AdType.NONE, EventType.NONE, new Pair<String, Object>("Error", errorMessage));
    }
}
