// Stand-in for the Adjust SDK (install attribution): each session and event is reported tracked to the
// listener, attributed to the kept install referrer or "Organic"; nothing is sent.
package com.adjust.sdk;

import android.app.Activity;

import java.util.Map;

public class Adjust {
    private static OnFinishedListener listener;
    static String referrer;

    public static void onResume(Activity activity) {
        finished("session");
    }

    public static void onPause() {
    }

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
        finished("event");
    }

    public static void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        listener = onFinishedListener;
    }

    private static void finished(String activityKind) {
        if (listener != null) {
            listener.onFinishedTracking(new ResponseData(activityKind, referrer != null ? referrer : "Organic"));
        }
    }
}
