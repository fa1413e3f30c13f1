/*
 * Buffers client events in memory and hands them to RenviFenAnalyticsDataSource in batches. A
 * batch is sent when, after an add, the count exceeds the configured maximum or the time since the
 * last send exceeds the configured maximum age. Both limits are read once from mutable settings
 * when the singleton is created. dispatch can also be called directly to flush.
 */
package com.renvifen.core.util.analytics.datasource;

import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RenviFenAnalyticsController {

    private static RenviFenAnalyticsController ourInstance = new RenviFenAnalyticsController();

    /**
     * Guarded by its own monitor for add and drain; the size reads outside the lock are only rough
     * checks.
     */
    private final List<ClientEvent> EVENTS = new ArrayList<ClientEvent>();
    private long maxAge;
    private int maxEvents;
    private Date lastDispatch = new Date();


    public static RenviFenAnalyticsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new RenviFenAnalyticsController();
        }
        return ourInstance;
    }

    private RenviFenAnalyticsController() {
        maxAge = Settings.getMutableInt(R.integer.android_analytics_max_age_ms);
        maxEvents = Settings.getMutableInt(R.integer.android_analytics_max_count);
    }

    public void log(ClientEvent event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        // Checked only after adding, so with a maximum of 20 the 21st event triggers the send. The
        // age check also runs only here, so an idle buffer waits for the next log or an explicit
        // dispatch.
        if ((EVENTS.size() > maxEvents) || (new Date().getTime() - lastDispatch.getTime() > maxAge))
            dispatch();
    }

    public void dispatch() {
        if (EVENTS.size() == 0)
            return;
        List<ClientEvent> eventCopy;
        // Copy and clear happen under one lock, so events logged while a batch is being sent land
        // in the next batch instead of being lost or sent twice.
        synchronized (EVENTS) {
            eventCopy = new ArrayList<ClientEvent>();
            eventCopy.addAll(EVENTS);
            EVENTS.clear();
        }
        // Repeated because another thread may have drained the list between the unlocked size
        // check and the lock.
        if (eventCopy.isEmpty())
            return;
        // Neither outcome is acted on, so a batch that fails to send is not put back in the
        // buffer.
        RenviFenAnalyticsDataSource.reportEvents(eventCopy, new RenviFenAnalyticsDataSource.ReportListener() {
            @Override
            public void onReportSuccess() {
                //no action to take
            }

            @Override
            public void onReportFailure() {
                //no action to take
            }
        });
        // Reset after hand-off whatever the result, which restarts the age window.
        lastDispatch = new Date();
    }
}
