// Stand-in for Adjust's ReferrerReceiver: keeps the install referrer of an INSTALL_REFERRER broadcast
// as the attribution that later tracking reports.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.referrer = referrer;
        }
    }
}
