package com.renvifen.core.api.batching;

/**
 * HIGH requests go out on their own at once; LOW ones go through the batch endpoint.
 */
public enum RequestMode {
    HIGH, LOW
}
