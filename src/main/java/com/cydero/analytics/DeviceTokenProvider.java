package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;

interface DeviceTokenProvider {
    /**
     * The stored token, or null when the device has none yet.
     */
    String getDeviceToken();

    /**
     * Asks the api for a token in the background and stores it. The listener may be null.
     */
    void retrieveDeviceToken(AnalyticsApi api, DeviceTokenListener listener);
}
