// Stand-in for Urban Airship (push): takeOff registers this device locally (its channel id is made once
// and kept in the app's preferences) and holds the push manager, the rich-push inbox and the options.
// Pushes reach the app as broadcasts to its GCMPushReceiver; nothing is fetched or sent.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UAirship {
    private static UAirship shared;
    private static final List<OnReadyCallback> pending = new ArrayList<>();
    private final Context context;
    private final PushManager pushManager;
    private final RichPushManager richPushManager = new RichPushManager();

    private UAirship(Context context, String channelId) {
        this.context = context;
        pushManager = new PushManager(channelId);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        if (shared != null) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences("com.urbanairship", Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString();
            prefs.edit().putString("channel_id", channelId).apply();
        }
        shared = new UAirship(application, channelId);
        for (OnReadyCallback callback : pending) {
            callback.onAirshipReady(shared);
        }
        pending.clear();
    }

    public static boolean isFlying() {
        return shared != null;
    }

    public static UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return shared;
    }

    /** Calls back at once when flying, otherwise at takeOff. */
    public static synchronized void shared(OnReadyCallback callback) {
        if (shared != null) {
            callback.onAirshipReady(shared);
        } else {
            pending.add(callback);
        }
    }

    public static Context getApplicationContext() {
        return shared().context;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushManager getRichPushManager() {
        return richPushManager;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }
}
