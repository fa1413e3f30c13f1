package com.cydero.services.util;

import android.content.Intent;

/**
 * Receives the result of an activity started for a request code it was registered under.
 */
public interface OnActivityResultListener {
    public void onActivityResult(int resultCode, Intent data);
}
