// Stand-in for Urban Airship's DefaultNotificationFactory: a push's alert as a notification titled with
// the app's name, with the icon and sound set, that opens the app.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory {
    private final Context context;
    private int smallIconId;
    private Uri sound;

    public DefaultNotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public Notification createNotification(PushMessage message) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getAlert()).setSmallIcon(smallIconId).setSound(sound).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
