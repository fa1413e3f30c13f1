package com.cydero.analytics;

import java.util.Map;

public interface PropertiesProvider {
    /**
     * The properties sent along with every request: the device's and the profile's.
     */
    Map<String, Object> getProperties();
}
