package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

/**
 * The ad network's slot among the receivers. It takes no events and keeps no properties.
 */
public class MoPubReceiver implements AnalyticsReceiver {

    @Override
    public void log(Event event) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, String value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, long value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        // n/a
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        return false;
    }
}
