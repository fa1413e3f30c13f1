package com.renvifen.core.api.handlers;

/**
 * Ignores the result; INSTANCE serves calls whose outcome nobody waits for.
 */
public class DefaultHttpResponseHandler extends AsyncHttpResponseHandler {
    public static final DefaultHttpResponseHandler INSTANCE = new DefaultHttpResponseHandler();
}
