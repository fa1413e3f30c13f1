package com.cydero.ads.utils.logging;

import android.util.Pair;

import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The framework's event log. Every entry goes to the registered loggers; while logging is enabled
 * the latest entries are also kept for the ad log screen.
 */
public class AdLog {
    private static final int KEPT_ENTRIES = 500;
    private static final List<AdLogger> loggers = new CopyOnWriteArrayList<>();
    private static final List<LogEntry> entries = new ArrayList<>();
    private static final Set<AdType> failover = EnumSet.noneOf(AdType.class);
    private static boolean enabled;

    public static void registerAdLogger(AdLogger logger) {
        loggers.add(logger);
    }

    public static void setEnabled(boolean enabled) {
        AdLog.enabled = enabled;
    }

    /**
     * Marks the entries of this ad type as coming from a failover network until it is cleared.
     */
    public static synchronized void setFailover(AdType adType, boolean on) {
        if (on) {
            failover.add(adType);
        } else {
            failover.remove(adType);
        }
    }

    @SafeVarargs
    public static void log(SystemLayer systemLayer, AdNetwork network, AdType adType, EventType eventType, Pair<String, Object>... extras) {
        LogEntry entry;
        synchronized (AdLog.class) {
            entry = new LogEntry(systemLayer, network, adType, eventType, failover.contains(adType), extras);
            if (enabled) {
                entries.add(entry);
                if (entries.size() > KEPT_ENTRIES) {
                    entries.remove(0);
                }
            }
        }
        for (AdLogger logger : loggers) {
            logger.log(entry);
        }
    }

    public static Pair<String, Object> reasonExtra(AdFailureReason reason) {
        return new Pair<String, Object>("Reason", reason);
    }

    public static synchronized List<LogEntry> getEntries() {
        return new ArrayList<>(entries);
    }
}
