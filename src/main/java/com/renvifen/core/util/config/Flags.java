package com.renvifen.core.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvifen.core.Application;

/**
 * Local boolean flags kept across launches, named by a bool resource whose value is the default.
 */
public class Flags {
    private static final String PREFERENCES = "flags";

    public static boolean getFlag(int boolResId) {
        return preferences().getBoolean(Application.getRes().getResourceEntryName(boolResId),
                Application.getRes().getBoolean(boolResId));
    }

    public static void setFlag(int boolResId, boolean value) {
        preferences().edit().putBoolean(Application.getRes().getResourceEntryName(boolResId), value).apply();
    }

    private static SharedPreferences preferences() {
        return Application.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
