/*
 * On a connectivity broadcast, asks for a flush to be scheduled unless the intent reports no
 * connectivity. A missing extra counts as connected.
 */
package com.cydero.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public ConnectivityChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean connected = !noConnection;

        if (connected) {
            // Goes through scheduleFlush, so the scheduler's once-per-interval limit still
            // applies.
            Analytics.getInstance().scheduleFlush();
        }
    }
}
