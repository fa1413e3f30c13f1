/*
 * Schedules and shows local reminder notifications whose settings come from the
 * "local_notification_configurations" namespace. schedule arms an ELAPSED_REALTIME alarm whose
 * broadcast intent carries the notification name. When that broadcast arrives, onReceive reloads
 * the configuration by name, shows the notification and calls schedule again, so each delivery
 * arms the next one. A LimitedEvent counter, kept per name under "notifications", picks the
 * initial or repeat delay and stops the chain once it reaches the configured repeat count.
 */
package com.renvifen.core.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.renvifen.core.Application;
import com.renvifen.core.notification.model.LocalNotificationConfigDto;
import com.renvifen.core.notification.model.ScheduledNotification;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.Calendar;

import timber.log.Timber;

public class LocalNotificationController {
    private static final String TAG = LocalNotificationController.class.getCanonicalName();

    /**
     * Returns null when the lookup throws, finds nothing or finds an invalid configuration, so
     * callers only need a null check. Exceptions are dropped without logging.
     */
    public LocalNotificationConfigDto getConfiguration(String name) {
        LocalNotificationConfigDto configuration = null;
        try {
            configuration = Settings.getMutableNamespacedObject("local_notification_configurations", name, LocalNotificationConfigDto.class);
            if (configuration == null || !configuration.isValid()) {
                Timber.e("Local notification configuration null or invalid");
                configuration = null;
            }
        } catch (Exception e) {
            configuration = null;
        }

        return configuration;
    }


    private void showNotification(Context context, ScheduledNotification scheduledNotification) {
        StringProcessor stringProcessor = Application.getInstance().getStringProcessor();
        // The ticker joins the raw title and body with a space before processing, while the title
        // and body are processed separately below.
        String ticker = stringProcessor.process(scheduledNotification.getConfiguration().getAndroidAlertTitle() + " " + scheduledNotification.getConfiguration().getAndroidAlertBody());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(ticker)
                .setContentText(stringProcessor.process(scheduledNotification.getConfiguration().getAndroidAlertBody()))
                .setContentTitle(stringProcessor.process(scheduledNotification.getConfiguration().getAndroidAlertTitle()))
                .setSmallIcon(R.drawable.notification_icon);

        setSound(builder);

        NotificationManager nm = (NotificationManager) Application.getContext().
            getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification name is the tag and the id is always 0, so a new notification with the
        // same name replaces the one already shown.
        nm.notify(scheduledNotification.getName(), 0, builder.build());
    }

    private void setSound(NotificationCompat.Builder builder) {
        boolean audioEnabled = Preferences.getBoolean("notificationSoundsPref", true);
        // The sound preference defaults to true when unset. Sound is added only outside quiet
        // hours, and the notification otherwise posts silently.
        if (audioEnabled && !isQuietHours()) {
            String path = "android.resource://"
                    + Application.getContext().getPackageName()
                    + "/2131165194";
            Uri soundFile = Uri.parse(path);
            builder.setSound(soundFile, AudioManager.STREAM_NOTIFICATION);
        }
    }

    private boolean isQuietHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Quiet hours run from 23:00 through 07:59 local time. For example, hour 7 and hour 23
        // count as quiet, and hour 8 does not.
        return hour < 8 || hour >= 23;
    }

    public void schedule(ScheduledNotification scheduledNotification) {
        AlarmManager alarmManager = (AlarmManager) Application.getContext().
            getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = getPendingIntentForAlarm(scheduledNotification);

        // The count is how many times this name has been scheduled. With repeatCount 3, count 0
        // uses the initial delay, counts 1 and 2 use the repeat delay, and count 3 returns. That
        // gives at most three alarms in total.
        int eventCount = LimitedEvent.getCount("notifications", scheduledNotification.getName());
        if (eventCount == 0) {
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + scheduledNotification.getConfiguration().getInitialTime().getDurationInMs(),
                pendingIntent);
        } else if (eventCount >= scheduledNotification.getConfiguration().getRepeatCount()) {
            // Returning here skips LimitedEvent.occur, so the count stops at the repeat count.
            return;
        } else {
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + scheduledNotification.getConfiguration().getRepeatDuration().getDurationInMs(),
                pendingIntent);
        }
        LimitedEvent.occur("notifications", scheduledNotification.getName());
    }

    private PendingIntent getPendingIntentForAlarm(ScheduledNotification scheduledNotification) {
        Intent intent = new Intent(Application.getContext(), LocalNotificationReceiver.class);
        intent.setAction("com.renvifen.core.notification.ALARM_RECEIVE");
        intent.putExtra("notification_name", scheduledNotification.getName());
        // Intent matching ignores extras, so the per-name data URI keeps each name's PendingIntent
        // distinct despite the shared request code 0. Re-arming with a matching PendingIntent
        // replaces that name's earlier alarm without touching other names.
        intent.setData(Uri.parse("schedule-local://" + scheduledNotification.getName()));
        return PendingIntent.getBroadcast(Application.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or a null intent, are ignored.
        if (intent == null || !"com.renvifen.core.notification.ALARM_RECEIVE".equals(intent.getAction())) {
            return;
        }
        String notificationName = intent.getStringExtra("notification_name");
        if (notificationName != null) {
            LocalNotificationConfigDto configuration = getConfiguration(notificationName);
            if (configuration == null) {
                return;
            }
            ScheduledNotification scheduledNotification = new ScheduledNotification(notificationName, configuration);
            showNotification(context, scheduledNotification);
            // Rescheduling after showing lets the counter in schedule decide whether another
            // repeat follows.
            schedule(scheduledNotification);
        }
    }
}
