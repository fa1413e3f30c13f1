package com.renvifen.core.util;

import android.content.Intent;

/**
 * Takes an intent in place of starting it; true when it was dealt with.
 */
public interface IntentHandler {
    boolean handleIntent(Intent intent);
}
