/*
 * ApiClient backed by Volley. It owns one RequestQueue with no cache and 10 network threads, and
 * the constructor starts it. run converts an APIRequest into a Volley request through
 * VolleyRequestFactory, while enqueue adds a request that is already built.
 */
package com.renvifen.core.api.volley;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.interfaces.ApiClient;

import java.util.concurrent.Executors;

public class VolleyClient implements ApiClient {
    private static final String TAG = VolleyClient.class.getCanonicalName();

    /**
     * One Gson instance, shared by every request this client converts.
     */
    private Gson deserializer = JsonParser.getDeserializingInstance();
    private RequestQueue queue;

    public VolleyClient(boolean responseDeliveredInMainThread) {
        // True keeps Volley's default delivery. False sends responses to a single background
        // thread, so callbacks run one at a time off the main thread.
        if (responseDeliveredInMainThread) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 10);
        } else {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 10, new ExecutorDelivery(Executors.newSingleThreadExecutor()));
        }

        queue.start();
    }

    public VolleyClient() {
        this(true);
    }

    @Override
    public void run(APIRequest request, TypedAsyncHttpResponseHandler responseHandler) {
        queue.add(convertRequest(request, responseHandler));
    }

    @Override
    public void enqueue(com.android.volley.Request request) {
        queue.add(request);
    }

    private Request convertRequest(APIRequest request, TypedAsyncHttpResponseHandler responseHandler) {
        // prepare() runs before the factory reads the request. Caching is switched off as well, to
        // match the NoCache queue.
        request.prepare();

        Request volleyRequest = new VolleyRequestFactory(deserializer).build(request, responseHandler);
        volleyRequest.setShouldCache(false);
        return volleyRequest;
    }
}
