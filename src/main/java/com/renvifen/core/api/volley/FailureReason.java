package com.renvifen.core.api.volley;

import com.renvifen.core.api.APIError;

/**
 * Why a game call failed: the kind of failure, the API error if the server sent one, and an extra
 * reason the caller can compare against (e.g. a GameNotCreatedReason).
 */
public class FailureReason {
    public enum FailureType {
        API_ERROR, NETWORK_ERROR, OTHER
    }

    public final FailureType type;
    public final APIError error;
    public final Object extra;

    public FailureReason(FailureType type, APIError error) {
        this(type, error, null);
    }

    public FailureReason(FailureType type, APIError error, Object extra) {
        this.type = type;
        this.error = error;
        this.extra = extra;
    }
}
