/*
 * Sends a request with a typed handler, or queues a ready Volley request.
 */
package com.renvifen.core.api.interfaces;

import com.android.volley.Request;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;

public interface ApiClient {
    void run(APIRequest request, TypedAsyncHttpResponseHandler responseHandler);

    void enqueue(Request request);
}
