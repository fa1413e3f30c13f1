package com.cydero.analytics;

import com.cydero.analytics.model.BuildType;

/**
 * Configuration of the analytics client: where events and A/B enrollments are fetched from, and
 * how often queued events are flushed.
 */
public interface Settings {
    String apiKey();

    /**
     * Base URL of the analytics API; the api appends its own paths.
     */
    String endpoint();

    String abTestingEndpoint();

    int abTestingFetchTimeoutMillis();

    /**
     * Milliseconds between a queued event and the flush it schedules.
     */
    long getFlushInterval();

    boolean verbose();

    BuildType getBuildType();

    Logger logger();
}
