package com.renvifen.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Delivers the game server's own pushes. start registers the device for GCM; each GCM push that
 * carries a "message" extra (the Message as JSON) goes to PushController. Urban Airship's pushes
 * carry no such extra and are left to AirshipPushReceiver.
 */
public class PushProvider extends BroadcastReceiver {

    public static void start() {
        GcmUtils.ensureRegistration();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("message");
        if (json != null) {
            new PushController().onPush(Message.fromJson(json));
        }
    }
}
