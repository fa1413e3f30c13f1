/*
 * Adapts an APIRequest to Volley, which calls getHeaders, getBodyContentType and getBody when it
 * sends. The constructor fixes the method, URL and retry policy. The body is the attached file if
 * there is one, otherwise the prepared body bytes, otherwise nothing. When gzip is enabled the
 * body is compressed and a matching Content-Encoding header is added. Subclasses supply response
 * parsing and delivery.
 */
package com.renvifen.core.api.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * A Volley request sending an APIRequest: its method, prepared URL and body, and its signature in
 * the X-RenviFen-Signature header. Reading the URL prepares the request if it was not yet.
 */
public abstract class VolleyRequest<T> extends Request<T> {
    public static final String SIGNATURE_HEADER = "X-RenviFen-Signature";
    /**
     * 20 seconds; used only when the request brings no retry policy of its own.
     */
    private static final int TIMEOUT_MS = 20000;

    private final APIRequest apiRequest;

    public VolleyRequest(APIRequest apiRequest, Response.ErrorListener errorListener) {
        // Volley stores this URL, so later changes to the APIRequest do not change where it is
        // sent.
        super(toVolleyMethod(apiRequest.getMethod()), apiRequest.getPreparedUrl(), errorListener);
        this.apiRequest = apiRequest;
        // Not retried unless the request asks for it: a repeated POST could act twice.
        setRetryPolicy(apiRequest.getRetryPolicy() != null ? apiRequest.getRetryPolicy()
                : new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private static int toVolleyMethod(HttpMethod method) {
        switch (method) {
            case POST:
                return Method.POST;
            case PUT:
                return Method.PUT;
            case DELETE:
                return Method.DELETE;
            // Three verbs are matched above, so GET is the only value of the enum that reaches
            // here.
            default:
                return Method.GET;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The header is left out entirely when there is no signature.
        if (apiRequest.getSignature() != null) {
            headers.put(SIGNATURE_HEADER, apiRequest.getSignature());
        }
        // Reads the same flag as getBody, so the header is set exactly when the body is
        // compressed.
        if (apiRequest.isGzipEnabled()) {
            headers.put("Content-Encoding", "gzip");
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // Uses the same file check as getBody, so a file body is always labelled as raw bytes.
        return apiRequest.getFile() != null ? "application/octet-stream" : "application/json";
    }

    /**
     * A file, when the request carries one, is sent as the whole body.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            byte[] body;
            if (apiRequest.getFile() != null) {
                body = FileUtils.readFileToByteArray(apiRequest.getFile());
            } else if (apiRequest.getPreparedBody() != null) {
                body = apiRequest.getPreparedBodyAsBytes();
            } else {
                // With neither a file nor a prepared body, the request has no body.
                return null;
            }
            // Compression applies to a file body as well as to a prepared body.
            return apiRequest.isGzipEnabled() ? gzip(body) : body;
        } catch (IOException e) {
            // Volley's getBody may only throw AuthFailureError, so read and compression failures
            // are wrapped in it.
            throw new AuthFailureError("Could not read the request body", e);
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // Closing writes the gzip trailer; reading the buffer before this would give a truncated
        // stream.
        gzip.close();
        return out.toByteArray();
    }
}
