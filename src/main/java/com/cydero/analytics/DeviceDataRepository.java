package com.cydero.analytics;

/**
 * The repository that holds what belongs to this device: its profile properties and A/B cache.
 */
interface DeviceDataRepository extends DataRepository {
}
