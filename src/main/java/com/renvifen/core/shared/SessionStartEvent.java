package com.renvifen.core.shared;

import android.app.Activity;

/**
 * Posted on the event bus when a new app session starts, with the activity it started in.
 */
public class SessionStartEvent {
    public final Activity activity;

    public SessionStartEvent(Activity activity) {
        this.activity = activity;
    }
}
