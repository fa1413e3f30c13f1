/*
 * Collects fixed facts about the device and the app into a new map on every call: OS, release,
 * maker, model, default locale and time zone, package name and version name.
 * PropertiesProviderImpl then extends that map.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class DevicePropertiesProviderImpl {
    private final Context context;

    DevicePropertiesProviderImpl(Context context) {
        this.context = context;
    }

    Map<String, Object> getDeviceProperties() {
        // A new map each call, so a caller can add to it without touching earlier results.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("os", "android");
        properties.put("os_version", Build.VERSION.RELEASE);
        properties.put("manufacturer", Build.MANUFACTURER);
        properties.put("model", Build.MODEL);
        properties.put("locale", Locale.getDefault().toString());
        properties.put("timezone", TimeZone.getDefault().getID());
        properties.put("app_id", context.getPackageName());
        try {
            // A failed package lookup only leaves "app_version" out; the rest of the map is still
            // returned.
            properties.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return properties;
    }
}
