/*
 * Stores key-value data in a private shared preferences file. Each typed set call commits its own
 * edit with apply, so later reads see the value at once. get and contents read back entries of any
 * stored type.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A DataRepository in a shared preferences file of the given name. Setting null removes the key.
 */
class SharedPrefsDataRepository implements DataRepository {
    private final SharedPreferences preferences;

    SharedPrefsDataRepository(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public void set(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    @Override
    public void set(String key, Long value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    @Override
    public void set(String key, Boolean value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    @Override
    public boolean has(String key) {
        return preferences.contains(key);
    }

    @Override
    public String get(String key) {
        // Any stored type comes back as text, e.g. a Long 5 as "5" and a Boolean true as "true";
        // an absent key gives null.
        Object value = preferences.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public Map<String, ?> contents() {
        // The full map from getAll, which PropertiesProviderImpl scans for prefixed keys.
        return preferences.getAll();
    }
}
