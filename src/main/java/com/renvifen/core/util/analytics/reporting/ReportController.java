package com.renvifen.core.util.analytics.reporting;

import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;

import java.util.concurrent.TimeUnit;

/**
 * Sends what the game's analytics has buffered.
 */
public class ReportController {
    private static final long MIN_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);
    private static long lastReport;

    /**
     * @param force send even if a report went out less than an hour ago
     */
    public static synchronized void report(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastReport >= MIN_INTERVAL_MS) {
            lastReport = now;
            RenviFenAnalyticsController.getInstance().dispatch();
        }
    }
}
