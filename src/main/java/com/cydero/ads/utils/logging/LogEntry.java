/*
 * Holds one ad-framework event for logging: the moment it was created, the layer, network, ad type
 * and event kind, whether failover started it, and key-value extras. Entries are built only
 * through the package-private constructor, and toLogString renders everything as one
 * space-separated line.
 */
package com.cydero.ads.utils.logging;

import android.util.Pair;

import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntry {
    /**
     * Captured when the entry is built, not when it is printed, so the logged time is the event's
     * time.
     */
    private final long time = System.currentTimeMillis();
    private final SystemLayer systemLayer;
    private final AdNetwork network;
    private final AdType adType;
    private final EventType eventType;
    private final boolean initiatedFromFailover;
    /**
     * Stored and returned as the very array the constructor got, so toLogString prints whatever it
     * holds at that moment.
     */
    private final Pair<String, Object>[] extras;

    LogEntry(SystemLayer systemLayer, AdNetwork network, AdType adType, EventType eventType, boolean initiatedFromFailover, Pair<String, Object>[] extras) {
        this.systemLayer = systemLayer;
        this.network = network;
        this.adType = adType;
        this.eventType = eventType;
        this.initiatedFromFailover = initiatedFromFailover;
        this.extras = extras;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public AdType getAdType() {
        return adType;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * True when the framework asked this network only because the one before it had no ad.
     */
    public boolean isInitiatedFromFailover() {
        return initiatedFromFailover;
    }

    public Pair<String, Object>[] getExtras() {
        return extras;
    }

    public String toLogString() {
        // Local time of day only, e.g. "14:05:09.031 PROVIDER MoPub BANNER AD_LOAD_FAILED"; each
        // enum prints through its toString.
        StringBuilder builder = new StringBuilder(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append(systemLayer).append(' ').append(network).append(' ').append(adType).append(' ').append(eventType);
        if (initiatedFromFailover) {
            builder.append(" (failover)");
        }
        // Extras follow in array order as key=value pairs, e.g. " reason=timeout".
        for (Pair<String, Object> extra : extras) {
            builder.append(' ').append(extra.first).append('=').append(extra.second);
        }
        return builder.toString();
    }
}
