/*
 * Unchecked exception that only wraps another throwable as its cause.
 */
package com.renvifen.core.api;

public class RenviFenRuntimeException extends RuntimeException {
    public RenviFenRuntimeException(Throwable cause) {
        super(cause);
    }
}
