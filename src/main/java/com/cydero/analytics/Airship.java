/*
 * Asks the Urban Airship SDK, when its class can be loaded, for the push channel id, and reports
 * either the id or a failure to a listener. EVENT_RECORDING_LISTENER records a received id through
 * Tracker.trackAirshipRegister.
 */
package com.cydero.analytics;

import com.cydero.analytics.util.LogUtils;
import com.urbanairship.UAirship;

public class Airship {
    public interface OnChannelReceived {
        void onChannelReceived(String channelId);
        void onAirshipFailure();
    }

    /**
     * onAirshipFailure runs when the class cannot be found or the shared call throws. Otherwise
     * onChannelReceived runs once the SDK reports it is ready.
     */
    public static void registerListener(final OnChannelReceived listener) {
        // Try to load UA system
        try {
            // The reflective check comes before any use of UAirship, so a missing SDK ends here
            // with a failure callback instead of a class-loading error in the block below.
            Class.forName("com.urbanairship.UAirship", false, Airship.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            LogUtils.log("Urban Airship not available");
            listener.onAirshipFailure();
            return;
        }

        // We are ready to use the SDK, wait for the channel id
        try {
            UAirship.shared(new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {
                    listener.onChannelReceived(airship.getPushManager().getChannelId());
                }
            });
        } catch (Throwable e) {
            LogUtils.logException(e);
            listener.onAirshipFailure();
        }
    }

    /**
     * Failures are ignored; only a received channel id is recorded.
     */
    public static final OnChannelReceived EVENT_RECORDING_LISTENER = new OnChannelReceived() {
        @Override
        public void onChannelReceived(String channelId) {
            Tracker.trackAirshipRegister(channelId);
        }

        @Override
        public void onAirshipFailure() {
            // no-op
        }
    };
}
