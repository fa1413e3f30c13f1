// Stand-in for Google Play services' ConnectionResult: the outcome of a GoogleApiClient connection
// (the stand-in's connections do not fail).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    /** Nothing the user could do resolves a failure here. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
