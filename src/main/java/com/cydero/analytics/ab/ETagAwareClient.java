/*
 * Wraps Retrofit's URL-connection client to make conditional fetches of the enrollment request.
 * openConnection applies the timeout and adds the cached ETag. execute then either turns a 304
 * into the cached body or caches a fresh 200 body under its ETag, so the caller sees an ordinary
 * response either way. Both steps use EnrollmentCacheController to store the body and the ETag.
 */
package com.cydero.analytics.ab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Sends the ETag of the cached enrollment body as If-None-Match. A 304 is answered with the cached
 * body as a 200; a fresh body that carries an ETag is cached before it is handed on.
 */
class ETagAwareClient extends UrlConnectionClient {
    private final int timeoutMillis;
    private final EnrollmentCacheController cacheController;

    ETagAwareClient(int timeoutMillis, EnrollmentCacheController cacheController) {
        this.timeoutMillis = timeoutMillis;
        this.cacheController = cacheController;
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection connection = super.openConnection(request);
        // The same limit applies to connecting and to each read.
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        String etag = cacheController.getLastEtag();
        if (etag != null) {
            // Wrapped in quotes, e.g. a stored abc is sent as If-None-Match: "abc".
            connection.setRequestProperty("If-None-Match", "\"" + etag + "\"");
        }
        return connection;
    }

    @Override
    public Response execute(Request request) throws IOException {
        Response response = super.execute(request);
        if (response.getStatus() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // If no cached body can be streamed, the 304 is returned unchanged.
            InputStream cached = cacheController.streamCache();
            if (cached != null) {
                // Rebuilt as a 200 with the original URL and headers, so the converter parses the
                // cached bytes like a fresh reply.
                return new Response(response.getUrl(), HttpURLConnection.HTTP_OK, "OK", response.getHeaders(), new TypedByteArray("application/json; charset=UTF-8", readAll(cached)));
            }
        } else if (response.getStatus() == HttpURLConnection.HTTP_OK && response.getBody() != null) {
            String etag = null;
            // Header names are compared without case; if several ETag headers appear, the last one
            // wins.
            for (Header header : response.getHeaders()) {
                if ("ETag".equalsIgnoreCase(header.getName())) {
                    etag = header.getValue();
                }
            }
            if (etag != null) {
                TypedInput body = response.getBody();
                // The body stream can be read only once, so it is buffered: one copy goes to the
                // cache, the other into a new body for the caller.
                byte[] bytes = readAll(body.in());
                cacheController.cacheResponse(new ByteArrayInputStream(bytes), etag);
                return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(), new TypedByteArray(body.mimeType(), bytes));
            }
        }
        // Other statuses, and 200 replies without an ETag or a body, pass through untouched, and
        // nothing is cached.
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // Closed even when reading fails.
            in.close();
        }
    }
}
