/*
 * Public setters for the profile's user id and typed custom properties.
 */
package com.cydero.analytics;

public interface ProfilePropertiesEditor {
    void setUserId(String userId);

    void setCustomProperty(String key, String value);

    void setCustomProperty(String key, Long value);

    void setCustomProperty(String key, Boolean value);
}
