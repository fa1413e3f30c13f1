/*
 * Builds a Volley request whose parse step decodes and parses the body and whose delivery step
 * informs the handler. parseNetworkResponse decrypts the body when the encrypted header says
 * "true", otherwise decodes it as UTF-8. The handler parses the result, and the HTTP status is
 * stamped onto it. deliverResponse then calls the handler's onSuccess followed by its completion
 * listener. Any failure, including a parse failure, goes to a VolleyErrorListener built from the
 * same handler and Gson.
 */
package com.renvifen.core.api.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.crypto.AESDecrypt;

import java.util.Map;

import timber.log.Timber;

/**
 * Turns a prepared APIRequest into a Volley request whose response is parsed by the handler and
 * handed to it. Error statuses go through VolleyErrorListener.
 */
public class VolleyRequestFactory {
    /**
     * Set to "true" by the server on a response whose body it encrypted.
     */
    public static final String ENCRYPTED_HEADER = "X-RenviFen-Encrypted";

    /**
     * One Gson shared by every handler's parse and every error listener this factory makes.
     */
    private final Gson deserializer;

    public VolleyRequestFactory(Gson deserializer) {
        this.deserializer = deserializer;
    }

    public <T> Request build(APIRequest request, final TypedAsyncHttpResponseHandler<T> handler) {
        return new VolleyRequest<APIResponse<T>>(request, new VolleyErrorListener<T>(handler, deserializer)) {
            @Override
            protected Response<APIResponse<T>> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The header value is compared case-insensitively, so "TRUE" also selects
                    // decryption.
                    String json = isEncrypted(response.headers) ? AESDecrypt.decrypt(response.data) : new String(response.data, "UTF-8");
                    Timber.d(json);
                    APIResponse<T> apiResponse = handler.parse(json, deserializer);
                    // A null parse becomes an empty response, so the status can still be set and
                    // onSuccess never gets null.
                    if (apiResponse == null) {
                        apiResponse = new APIResponse<T>();
                    }
                    // The body carries no status, so it is taken from the HTTP response here.
                    apiResponse.setStatusCode(response.statusCode);
                    // A null cache entry means Volley does not cache this response.
                    return Response.success(apiResponse, null);
                } catch (Exception e) {
                    // Any decode, decrypt or parse exception becomes a ParseError for the error
                    // listener; onSuccess is then not called.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(APIResponse<T> response) {
                // The handler hears first; the completion listener is told afterwards, with no
                // arguments.
                handler.onSuccess(response.getStatusCode(), response);
                handler.getOnCompleteListener().onSuccess();
            }
        };
    }

    /**
     * Header names are matched without regard to case.
     */
    public static boolean isEncrypted(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // The first matching header decides; any value other than "true" gives false.
                if (ENCRYPTED_HEADER.equalsIgnoreCase(header.getKey())) {
                    return "true".equalsIgnoreCase(header.getValue());
                }
            }
        }
        // A null map or a missing header means the body is plain.
        return false;
    }
}
