package com.renvifen.core.api;

/**
 * The "Error" object of a response envelope: an API error code, its message and the HTTP status
 * the server gave it.
 */
public class APIError {
    private int code;
    private String message;
    private int httpCode;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
