/*
 * Builds the property map sent with requests. It starts from a fresh map of device properties and
 * adds the lowercase build type. It then copies in every device-repository entry that starts with
 * the profile prefix, with the prefix removed.
 */
package com.cydero.analytics;

import java.util.Locale;
import java.util.Map;

/**
 * Device properties, the build type, then the profile properties the editor stored under
 * "profile." in the device repository (without that prefix).
 */
class PropertiesProviderImpl implements PropertiesProvider {
    static final String PROFILE_PREFIX = "profile.";
    private final DeviceDataRepository repository;
    private final DevicePropertiesProviderImpl deviceProperties;
    private final Settings settings;

    PropertiesProviderImpl(DeviceDataRepository repository, DevicePropertiesProviderImpl deviceProperties, Settings settings) {
        this.repository = repository;
        this.deviceProperties = deviceProperties;
        this.settings = settings;
    }

    @Override
    public Map<String, Object> getProperties() {
        // DevicePropertiesProviderImpl returns a new map each call, so adding to it here changes
        // no shared state.
        Map<String, Object> properties = deviceProperties.getDeviceProperties();
        // E.g. BuildType.DEBUG becomes "debug".
        properties.put("build_type", settings.getBuildType().name().toLowerCase(Locale.US));
        // Profile entries go in last, so one whose key matches a device key, say "profile.os",
        // replaces that device value; keys without the prefix are skipped.
        for (Map.Entry<String, ?> entry : repository.contents().entrySet()) {
            if (entry.getKey().startsWith(PROFILE_PREFIX)) {
                properties.put(entry.getKey().substring(PROFILE_PREFIX.length()), entry.getValue());
            }
        }
        return properties;
    }
}
