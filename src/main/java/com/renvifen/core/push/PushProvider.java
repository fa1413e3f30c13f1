package com.renvifen.core.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvifen.core.util.Preferences;

import timber.log.Timber;

/**
 * Delivers the game server's own pushes. start registers the device for GCM once there is a
 * signed-in user (the login flow calls it again after signing in); each GCM push that
 * carries a "message" extra (the Message as JSON) goes to PushController. Urban Airship's pushes
 * carry no such extra and are left to AirshipPushReceiver.
 */
public class PushProvider extends BroadcastReceiver {

    public static void start() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping push registration without credentials");
        } else {
            GcmUtils.ensureRegistration();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("message");
        if (json != null) {
            new PushController().onPush(Message.fromJson(json));
        }
    }
}
