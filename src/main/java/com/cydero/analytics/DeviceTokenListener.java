/*
 * Callbacks for one token request: the token, or the cause of failure.
 */
package com.cydero.analytics;

interface DeviceTokenListener {
    void onDeviceTokenRetrieved(String token);

    void onDeviceTokenFailed(Throwable reason);
}
