/*
 * Each setter first writes the value into the device repository under the profile prefix. It then
 * reports the unprefixed key and value to ProfilePropertiesChangedImpl, which queues a
 * profile_update event. Stored values reach later requests through PropertiesProviderImpl, which
 * strips the prefix again.
 */
package com.cydero.analytics;

/**
 * Stores profile properties in the device repository, where every request picks them up, and
 * reports each change.
 */
class ProfilePropertiesEditorHandlerImpl implements ProfilePropertiesEditor {
    private final DeviceDataRepository repository;
    private final ProfilePropertiesChangedImpl propertiesChanged;

    ProfilePropertiesEditorHandlerImpl(DeviceDataRepository repository, ProfilePropertiesChangedImpl propertiesChanged) {
        this.repository = repository;
        this.propertiesChanged = propertiesChanged;
    }

    @Override
    public void setUserId(String userId) {
        // Stored as "profile.user_id", the same slot a custom property named "user_id" would use.
        repository.set(PropertiesProviderImpl.PROFILE_PREFIX + "user_id", userId);
        propertiesChanged.onPropertyChanged("user_id", userId);
    }

    @Override
    public void setCustomProperty(String key, String value) {
        // E.g. key "tier" is stored as "profile.tier" but reported as "tier".
        repository.set(PropertiesProviderImpl.PROFILE_PREFIX + key, value);
        propertiesChanged.onPropertyChanged(key, value);
    }

    @Override
    public void setCustomProperty(String key, Long value) {
        // The Long and Boolean overloads pick the matching typed repository setter, so the value
        // keeps its type in storage.
        repository.set(PropertiesProviderImpl.PROFILE_PREFIX + key, value);
        propertiesChanged.onPropertyChanged(key, value);
    }

    @Override
    public void setCustomProperty(String key, Boolean value) {
        repository.set(PropertiesProviderImpl.PROFILE_PREFIX + key, value);
        propertiesChanged.onPropertyChanged(key, value);
    }
}
