/*
 * Checks connectivity through the system ConnectivityManager, fetched once at construction.
 */
package com.cydero.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class DeviceStatusImpl implements DeviceStatus {
    private final ConnectivityManager connectivityManager;

    DeviceStatusImpl(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, as does one that exists but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
