// Stand-in for Google Play services' GooglePlayServicesAvailabilityException: services must be installed
// or updated before a token can be issued.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
