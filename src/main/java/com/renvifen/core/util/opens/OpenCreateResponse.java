package com.renvifen.core.util.opens;

/**
 * The server's answer to an open: the id of the session it started.
 */
public class OpenCreateResponse {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
