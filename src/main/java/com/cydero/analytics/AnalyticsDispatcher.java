/*
 * Receives the flush alarm broadcast. On each delivery it flushes queued events and refreshes A/B
 * test enrollment values, and it swallows any Throwable so the broadcast cannot crash the app.
 */
package com.cydero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydero.analytics.ab.AbTestValuesListener;
import com.cydero.analytics.ab.AbTesting;

public class AnalyticsDispatcher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Before initialize this reaches the no-op instance and only logs.
            Analytics.getInstance().flushEvents();

            AbTesting.getInstance().getEnrollmentsValues(AbTestValuesListener.NOOP);
        } catch (Throwable throwable) {
            // We must never crash for this!
        }
    }
}
