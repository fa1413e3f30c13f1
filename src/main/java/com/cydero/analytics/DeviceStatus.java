/*
 * Answers whether the device has a connected network right now.
 */
package com.cydero.analytics;

interface DeviceStatus {
    boolean isConnected();
}
