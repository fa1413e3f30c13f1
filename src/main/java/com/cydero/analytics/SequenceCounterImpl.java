/*
 * Hands out event sequence numbers from one process-wide instance; the last value lives in the
 * "analytics_sequence" preferences file.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers events in the order they were queued; the last number is kept in shared preferences.
 */
class SequenceCounterImpl implements SequenceCounter {
    private static SequenceCounterImpl instance;
    private final SharedPreferences preferences;

    private SequenceCounterImpl(Context context) {
        preferences = context.getSharedPreferences("analytics_sequence", Context.MODE_PRIVATE);
    }

    static synchronized SequenceCounterImpl getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to whichever
            // component called first.
            instance = new SequenceCounterImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized long next() {
        // Gives 1 when nothing is stored; apply updates the in-memory preferences at once, so the
        // next call sees the new value.
        long next = preferences.getLong("sequence", 0) + 1;
        preferences.edit().putLong("sequence", next).apply();
        return next;
    }
}
