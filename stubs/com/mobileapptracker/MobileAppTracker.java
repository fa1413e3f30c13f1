// Stand-in for MobileAppTracker (ad attribution): keeps the identifiers it is given and, in debug mode,
// logs each measured session and action to logcat; nothing is sent.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

/**
 * init keeps a single instance and ignores the advertiser id and conversion key, which the real
 * SDK needs.
 */
public class MobileAppTracker {
    private static MobileAppTracker instance;
    private boolean debug;
    private String packageName, advertisingId, androidId, userId;
    String referrer;

    public static void init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new MobileAppTracker();
            instance.packageName = context.getPackageName();
        }
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = limitAdTracking ? null : advertisingId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void measureSession() {
        measureAction("session");
    }

    public void measureAction(String action) {
        if (debug) {
            Log.d("MobileAppTracker", action + " package=" + packageName + " user=" + userId + " adId=" + advertisingId
                    + " androidId=" + androidId + " referrer=" + referrer);
        }
    }
}
