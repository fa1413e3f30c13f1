// Stand-in for Crashlytics (crash reporting): keeps the keys and logs exceptions to logcat; nothing is sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new HashMap<>();

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal, keys " + keys, throwable);
    }
}
