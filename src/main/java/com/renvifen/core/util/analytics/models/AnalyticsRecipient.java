/*
 * Identifies analytics destinations, used to pick per-destination event and property names.
 */
package com.renvifen.core.util.analytics.models;

@SuppressWarnings("unused")
public enum AnalyticsRecipient {
    HASOFFERS,
    MOPUB,
    RENVIFEN,
    NANIGANS,
    FACEBOOK,
    ADJUST,
    GOOGLE,
    AIRSHIP,
    TITAN
}
