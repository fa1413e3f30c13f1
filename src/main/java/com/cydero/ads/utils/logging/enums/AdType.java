/*
 * Ad formats a log entry can name; NONE when none applies.
 */
package com.cydero.ads.utils.logging.enums;

public enum AdType {
    NONE, INTERSTITIAL, INCENTIVIZED, BANNER, OFFERWALL
}
