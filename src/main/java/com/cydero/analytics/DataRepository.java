/*
 * Key-value store for string, long and boolean values, with lookup, a presence check and a view of
 * all contents.
 */
package com.cydero.analytics;

import java.util.Map;

/**
 * A simple key => value repository.
 */
public interface DataRepository {
    void set(String key, String value);

    void set(String key, Long value);

    void set(String key, Boolean value);

    boolean has(String key);

    String get(String key);

    Map<String, ?> contents();
}
