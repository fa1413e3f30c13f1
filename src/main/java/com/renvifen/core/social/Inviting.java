package com.renvifen.core.social;

import android.os.Bundle;

import java.util.List;

/**
 * Callbacks for invite outcomes; the parsed form gets the invite type and recipient list.
 */
public interface Inviting {
    public interface OnInviteSuccessListener {
        public void onInviteSuccess(Bundle results);
    }

    public interface OnInviteFailureListener {
        public void onInviteFailure();
    }

    public interface ParsedOnInviteSuccessListener {
        public void onInviteSuccess(String type, List<String> recipients);
    }
}
