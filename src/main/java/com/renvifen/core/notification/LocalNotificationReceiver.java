package com.renvifen.core.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms LocalNotificationController schedules and hands them back to it, which
 * shows the notification and books the next one.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new LocalNotificationController().onReceive(context, intent);
    }
}
