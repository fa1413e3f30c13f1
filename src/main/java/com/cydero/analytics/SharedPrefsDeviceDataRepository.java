/*
 * The same preferences-backed store, typed so it can fill a DeviceDataRepository slot.
 */
package com.cydero.analytics;

import android.content.Context;

class SharedPrefsDeviceDataRepository extends SharedPrefsDataRepository implements DeviceDataRepository {
    SharedPrefsDeviceDataRepository(Context context, String name) {
        super(context, name);
    }
}
