package com.cydero.analytics.model;

import java.util.Map;

/**
 * One tracked event: its name, when it happened, its place in the device's sequence (set when it
 * is queued) and its properties.
 */
public class EventDto {
    public final String name;
    public final long timestamp;
    public final Map<String, Object> properties;
    public long sequence;

    public EventDto(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
