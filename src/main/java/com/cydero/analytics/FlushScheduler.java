package com.cydero.analytics;

interface FlushScheduler {
    /**
     * Arranges for queued events to be flushed later.
     */
    void schedule();
}
