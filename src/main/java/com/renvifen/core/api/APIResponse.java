package com.renvifen.core.api;

/**
 * The response envelope, {"Data": ..., "Error": {...}}. The status code is not part of the body;
 * the client sets it from the HTTP response.
 */
public class APIResponse<T> {
    private T data;
    private APIError error;
    private int statusCode;

    public T getData() {
        return data;
    }

    public APIError getError() {
        return error;
    }

    public String getErrorMessage() {
        return error == null ? null : error.getMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
