package com.renvifen.core.util.config;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the server may change. Each is named by its resource, whose value is the default when
 * the server sent none under that resource's name.
 */
public class Settings {
    private static final String HSHIFT_METADATA = "hshift_metadata";

    public static boolean getMutableBoolean(int id) {
        JsonElement value = value(id);
        return value != null ? value.getAsBoolean() : res().getBoolean(id);
    }

    public static int getMutableInt(int id) {
        JsonElement value = value(id);
        return value != null ? value.getAsInt() : res().getInteger(id);
    }

    public static String getMutableString(int id) {
        JsonElement value = value(id);
        return value != null ? value.getAsString() : res().getString(id);
    }

    /**
     * The default is the JSON text of a string resource; the server may send the object itself or
     * its JSON text.
     */
    public static <T> T getMutableObject(int id, Class<T> type) {
        JsonElement value = value(id);
        if (value == null) {
            return gson().fromJson(res().getString(id), type);
        }
        return value.isJsonPrimitive() ? gson().fromJson(value.getAsString(), type) : gson().fromJson(value, type);
    }

    /**
     * The object under key in the server's namespace object; null when there is none.
     */
    public static <T> T getMutableNamespacedObject(String namespace, String key, Class<T> type) {
        JsonElement space = ConfigManager.getInstance().get(namespace);
        JsonElement value = space != null && space.isJsonObject() ? space.getAsJsonObject().get(key) : null;
        return value == null ? null : gson().fromJson(value, type);
    }

    public static HShiftMetadata gethShiftMetadata() {
        JsonElement value = ConfigManager.getInstance().get(HSHIFT_METADATA);
        return value == null ? new HShiftMetadata() : gson().fromJson(value, HShiftMetadata.class);
    }

    private static JsonElement value(int id) {
        return ConfigManager.getInstance().get(res().getResourceEntryName(id));
    }

    private static Resources res() {
        return Application.getRes();
    }

    private static Gson gson() {
        return JsonParser.getDeserializingInstance();
    }

    /**
     * Extra help-desk metadata and tags from the server; empty by default.
     */
    public static class HShiftMetadata {
        private Map<String, Object> metadata = new HashMap<String, Object>();
        private String[] tags = new String[0];

        public Map<String, Object> getMetadata() {
            return metadata;
        }

        public String[] getTags() {
            return tags;
        }
    }
}
