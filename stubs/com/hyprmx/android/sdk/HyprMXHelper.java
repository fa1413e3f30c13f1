// Stand-in for HyprMX (rewarded offers): initialised once for the app's distributor and property.
package com.hyprmx.android.sdk;

import android.content.Context;

public class HyprMXHelper {
    private static HyprMXHelper instance;

    private HyprMXHelper() {
    }

    public static HyprMXHelper getInstance(Context context, String distributorId, String propertyId, String userId) {
        if (instance == null) {
            instance = new HyprMXHelper();
        }
        return instance;
    }

    static boolean isInitialised() {
        return instance != null;
    }
}
