package com.renvifen.core.util.analytics.models;

import com.renvifen.core.util.analytics.utils.NameUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event: its type, and the public fields of its subclass as properties.
 */
public class Event {
    private final EventType eventType;

    public Event(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Each public instance field under its name in lower case with underscores: amountUs becomes
     * "amount_us".
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Field field : getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    map.put(NameUtils.toLowerCaseWithUnderscores(field.getName()), field.get(this));
                } catch (IllegalAccessException e) {
                    // public fields are always readable
                }
            }
        }
        return map;
    }
}
