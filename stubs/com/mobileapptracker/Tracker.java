// Stand-in for MobileAppTracker's install-referrer receiver: hands the referrer to the tracker.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MobileAppTracker.getInstance() != null) {
            MobileAppTracker.getInstance().referrer = intent.getStringExtra("referrer");
        }
    }
}
