/*
 * Sends every request through one shared HTTP client, either straight away or as a one-element
 * batch. The wrapper form of run raises a per-class in-flight count, converts the wrapper to an
 * APIRequest and hands it on with a TrackingHandler. That handler lowers the count on success,
 * failure or error, then forwards to the caller's handler. The running map is the only shared
 * state, and every read or write of it synchronizes on the map. isRunning reads that map.
 */
package com.renvifen.core.api.clients;

import com.google.gson.Gson;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.interfaces.ApiClient;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.api.volley.VolleyClient;
import com.renvifen.core.util.Connectivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The one client every manager calls. A request goes out on its own unless its RequestMode sends
 * it through the batch endpoint.
 */
public class APIAsyncClient {
    /**
     * Both the direct path and the batch path go through this single client.
     */
    public static final ApiClient HTTP_CLIENT = new VolleyClient();

    /**
     * How many requests of each wrapper class are in flight.
     */
    private static final Map<Class<?>, Integer> running = new HashMap<Class<?>, Integer>();

    public static ApiClient getHttpClient() {
        return HTTP_CLIENT;
    }

    /**
     * True while at least one request of the class is in flight: finished removes the key instead
     * of storing 0.
     */
    public static boolean isRunning(Class<?> requestClass) {
        synchronized (running) {
            return running.containsKey(requestClass);
        }
    }

    /**
     * The wrapper's class counts as running until the handler hears the outcome.
     */
    public static <T> void run(APIRequestWrapper request, TypedAsyncHttpResponseHandler<T> responseHandler) {
        // Counting is by wrapper class, so two instances of the same wrapper share one count.
        final Class<?> requestClass = request.getClass();
        synchronized (running) {
            Integer count = running.get(requestClass);
            // For example, no entry becomes 1 and 2 becomes 3.
            running.put(requestClass, count == null ? 1 : count + 1);
        }
        // The tracking handler is only made after the count is raised, so its finished call always
        // has a count to lower.
        run(request.toAPIRequest(), new TrackingHandler<T>(responseHandler, requestClass));
    }

    public static void run(APIRequest request, TypedAsyncHttpResponseHandler responseHandler) {
        if (request.getRequestMode() == RequestMode.HIGH) {
            HTTP_CLIENT.run(request, responseHandler);
        } else {
            // In the batch path the handler travels on the request rather than being passed to the
            // client.
            request.setHttpResponseHandler(responseHandler);
            // Each call builds its own batch holding just this one request.
            BatchedRequestDto batch = new BatchedRequestDto();
            batch.addRequest(request);
            HTTP_CLIENT.enqueue(new BatchedRequest(batch, Connectivity.connectivityListener));
        }
    }

    private static void finished(Class<?> requestClass) {
        synchronized (running) {
            Integer count = running.get(requestClass);
            // Both null and 1 remove the key, so the map never holds 0 or a negative count; for
            // example, 2 becomes 1 and 1 is removed.
            if (count == null || count <= 1) {
                running.remove(requestClass);
            } else {
                running.put(requestClass, count - 1);
            }
        }
    }

    /**
     * Passes everything to the caller's handler, marking the request finished first.
     */
    private static class TrackingHandler<T> extends TypedAsyncHttpResponseHandler<T> {
        private final TypedAsyncHttpResponseHandler<T> handler;
        private final Class<?> requestClass;

        TrackingHandler(TypedAsyncHttpResponseHandler<T> handler, Class<?> requestClass) {
            // Takes the wrapped handler's type, so parsing targets the caller's response type.
            super(handler.getType());
            this.handler = handler;
            this.requestClass = requestClass;
        }

        @Override
        public APIResponse<T> parse(String content, Gson deserializer) throws RenviFenRuntimeException {
            return handler.parse(content, deserializer);
        }

        @Override
        public void onSuccess(int statusCode, APIResponse<T> response) {
            // Marked finished before the caller hears, so a last request already reads as not
            // running inside its callback.
            finished(requestClass);
            handler.onSuccess(statusCode, response);
        }

        @Override
        public void onFailure(APIResponse<T> response) {
            finished(requestClass);
            handler.onFailure(response);
        }

        @Override
        public void onError(Throwable e) {
            finished(requestClass);
            handler.onError(e);
        }

        @Override
        public OnCompleteListener getOnCompleteListener() {
            // The caller's own completion listener is used, so tracking changes nothing it hears.
            return handler.getOnCompleteListener();
        }
    }
}
