/*
 * Keeps a JSON settings object from the server in a process-wide singleton and in the private
 * "config" SharedPreferences, stored with the time it was saved. load starts an asynchronous GET
 * of the game's settings unless the saved copy is under an hour old. A successful response
 * carrying data replaces both the in-memory object and the saved copy. get reads the saved copy
 * lazily on first use and returns values by name, treating an absent value and a JSON null alike.
 */
package com.renvifen.core.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The configuration the server sends: one JSON object of named values, kept across launches.
 * Settings reads it, falling back to the app's resources.
 */
public class ConfigManager {
    private static final String PREFERENCES = "config";
    private static final String KEY_VALUES = "values";
    private static final String KEY_LOADED_AT = "loaded_at";
    private static final long MAX_AGE_MS = TimeUnit.HOURS.toMillis(1);

    /**
     * Created lazily under the class lock by getInstance and then shared by every caller.
     */
    private static ConfigManager instance;

    /**
     * Null until the first get or store; after that, get uses memory and never reparses the saved
     * text.
     */
    private JsonObject values;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Fetches the configuration; without force only when the stored one is an hour old or more.
     */
    public void load(boolean force) {
        // A missing timestamp reads as 0, so the first launch always fetches. Saved at t: a call
        // at t+30 min returns early, and one at t+60 min fetches.
        if (!force && System.currentTimeMillis() - preferences().getLong(KEY_LOADED_AT, 0) < MAX_AGE_MS) {
            return;
        }
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v3/settings/%s", Config.GAME));
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<JsonObject>(new TypeToken<APIResponse<JsonObject>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<JsonObject> response) {
                // A response without data leaves both the old values and the old timestamp
                // untouched.
                if (response.getData() != null) {
                    store(response.getData());
                }
            }
        });
    }

    /**
     * The server's value for the name, or null when it sent none.
     */
    public synchronized JsonElement get(String name) {
        if (values == null) {
            String stored = preferences().getString(KEY_VALUES, null);
            // The saved text is always written by store from a JsonObject, so it parses back to an
            // object. With nothing saved, an empty object makes every get return null.
            values = stored == null ? new JsonObject() : JsonParser.parseString(stored).getAsJsonObject();
        }
        JsonElement value = values.get(name);
        return value == null || value.isJsonNull() ? null : value;
    }

    /**
     * Synchronized with get, so a response arriving on another thread cannot swap values while a
     * lookup reads it.
     */
    private synchronized void store(JsonObject newValues) {
        values = newValues;
        // Memory is updated first, so get sees the new values at once; apply writes the text and
        // timestamp to disk asynchronously.
        preferences().edit()
                .putString(KEY_VALUES, newValues.toString())
                .putLong(KEY_LOADED_AT, System.currentTimeMillis())
                .apply();
    }

    private static SharedPreferences preferences() {
        return Application.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
