/*
 * Keeps the last enrollment response body in the DataRepository under its ETag, with the key
 * "LAST_ETAG" pointing at that entry. Every read goes through that pointer and finds nothing if
 * the pointer names an entry that no longer exists.
 */
package com.cydero.analytics.ab;

import android.text.TextUtils;

import com.cydero.analytics.DataRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import retrofit.converter.Converter;

class EnrollmentCacheController {
    private final DataRepository repository;
    private final Converter converter;

    public EnrollmentCacheController(DataRepository repository, Converter converter) {
        this.repository = repository;
        this.converter = converter;
    }

    String getLastEtag() {
        String etag = repository.get("LAST_ETAG");
        if (etag == null || !repository.has(etag)) {
            etag = null;
        }
        return etag;
    }

    InputStream streamCache() throws IOException {
        String etag = repository.get("LAST_ETAG");
        String value = (etag != null && repository.has(etag)) ? repository.get(etag) : null;
        return IoUtils.getStreamFrom(value);
    }

    void cacheResponse(InputStream in, String eTag) throws IOException {
        // Quotes are stripped and whitespace is trimmed, so a header value "\"a1\" " is stored
        // under a1.
        eTag = eTag.replaceAll("\"", "").trim();

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in, "UTF-8");
            String data = IoUtils.asString(inputStreamReader);
            // An empty body leaves the previous entry and the pointer untouched.
            if (!TextUtils.isEmpty(data)) {
                String lastEtag = repository.get("LAST_ETAG");
                // The old entry is cleared before the new one is written; if the tag is unchanged,
                // the write below refills the same key.
                if (lastEtag != null && repository.has(lastEtag)) {
                    repository.set(lastEtag, (String) null);
                }
                repository.set(eTag, data);
                // The pointer moves only after the body has been stored.
                repository.set("LAST_ETAG", eTag);
            }
        } finally {
            if (inputStreamReader != null) {
                try {
                    // Closing the reader also closes the stream that was passed in.
                    inputStreamReader.close();
                } catch (IOException ignore) { }
            }
        }
    }

    Map<String, String> getCachedValues() {
        String etag = repository.get("LAST_ETAG");
        String cachedString = (etag != null && repository.has(etag)) ? repository.get(etag) : null;
        return cachedString == null ? new HashMap<String, String>() : JsonUtil.parseEnrollmentValues(cachedString);
    }
}
