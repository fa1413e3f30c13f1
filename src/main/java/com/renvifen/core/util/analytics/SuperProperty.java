package com.renvifen.core.util.analytics;

import com.renvifen.core.util.analytics.models.AnalyticsRecipient;

/**
 * A property sent with every event. Every backend knows it by the same key.
 */
public class SuperProperty {
    private final String key;

    public SuperProperty(String key) {
        this.key = key;
    }

    public String getKey(AnalyticsRecipient recipient) {
        return key;
    }
}
