/*
 * The kinds of ad that analytics events can name.
 */
package com.cydero.analytics.model;

public enum AdType {
    INTERSTITIAL, INCENTIVIZED, BANNER
}
