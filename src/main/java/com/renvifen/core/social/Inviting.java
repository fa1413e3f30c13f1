/*
 * Contract for sending an invite message to recipients from an activity, reporting the result
 * through separate success and failure callbacks.
 */
package com.renvifen.core.social;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

public interface Inviting {
    /**
     * Sends message as an invite to the comma-separated recipients in to.
     */
    public void invite(Activity activity, String to, String message, ParsedOnInviteSuccessListener successListener, OnInviteFailureListener failureListener);

    public interface OnInviteSuccessListener {
        public void onInviteSuccess(Bundle results);
    }

    public interface OnInviteFailureListener {
        public void onInviteFailure();
    }

    /**
     * Success callback used by invite, receiving the invite type and the recipients as a list
     * rather than a raw Bundle.
     */
    public interface ParsedOnInviteSuccessListener {
        public void onInviteSuccess(String type, List<String> recipients);
    }
}
