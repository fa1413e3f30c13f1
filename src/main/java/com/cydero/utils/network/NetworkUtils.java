/*
 * isWifiOn asks the system ConnectivityManager about the active network. It returns false when the
 * service or the active network is missing, and true only for a connected network of Wi-Fi type.
 */
package com.cydero.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is Wi-Fi and connected.
     */
    public static boolean isWifiOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
