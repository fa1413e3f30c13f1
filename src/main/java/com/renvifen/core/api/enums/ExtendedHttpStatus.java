package com.renvifen.core.api.enums;

/**
 * Status codes the servers give a meaning of their own.
 */
public enum ExtendedHttpStatus {
    MAINTENANCE_MODE(503);

    private final int statusCode;

    ExtendedHttpStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
