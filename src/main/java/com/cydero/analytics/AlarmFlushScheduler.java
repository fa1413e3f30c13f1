/*
 * Sets a one-shot wakeup alarm that broadcasts to AnalyticsDispatcher after the configured flush
 * interval. Calls made within one interval of the last scheduling set no new alarm.
 */
package com.cydero.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydero.analytics.util.LogUtils;

class AlarmFlushScheduler implements FlushScheduler {
    private final Context context;
    private final long flushInterval;
    private long lastTimeScheduled;

    AlarmFlushScheduler(Context context, Settings settings) {
        this.context = context;
        this.flushInterval = settings.getFlushInterval();
    }

    @Override
    public void schedule() {
        long now = System.currentTimeMillis();
        // lastTimeScheduled starts at 0, so the first call normally schedules. With a 60000 ms
        // interval, a call 30000 ms after the last scheduling does nothing.
        if ((now - lastTimeScheduled) >= flushInterval) {
            LogUtils.log("Scheduling flush in %dms", flushInterval);

            Intent intent = new Intent(context, AnalyticsDispatcher.class);
            // The fixed request code and identical intent make each call refer to the same
            // PendingIntent, so set replaces a pending alarm rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 420, intent, 0);

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, now + flushInterval, pendingIntent);
            lastTimeScheduled = now;
        }
    }
}
