package com.renvifen.core.api.batching;

/**
 * One element's result: its HTTP status and its response body as a string.
 */
public class BatchedResponseElement {
    private int httpStatusCode;
    private String content;

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getContent() {
        return content;
    }
}
