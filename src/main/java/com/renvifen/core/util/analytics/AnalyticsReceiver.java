package com.renvifen.core.util.analytics;

import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

/**
 * One analytics backend: the events it takes and the super properties it keeps.
 */
public interface AnalyticsReceiver {
    void log(Event event);

    void setSuperProperty(String key, String value);

    void setSuperProperty(String key, long value);

    void setSuperProperty(String key, boolean value);

    boolean isSubscribedToEventType(EventType eventType);
}
