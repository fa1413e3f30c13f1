/*
 * Why an ad load or show failed; the value is passed to the failure callbacks.
 */
package com.cydero.ads.manager.enums;

public enum AdFailureReason {
    NO_AD_AVAILABLE,
    NETWORK_ERROR,
    INTERSTITIAL_ALREADY_DISPLAYING,
    TIMEOUT,
    NO_ACTIVITY,
    UNCAUGHT_EXCEPTION,
    SYSTEM_UNINITIALIZED,
    UNSPECIFIED
}
