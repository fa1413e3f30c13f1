/*
 * Stream helpers for the A/B code: read a Reader fully into a String, or turn a String into a
 * UTF-8 byte stream.
 */
package com.cydero.analytics.ab;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

class IoUtils {
    static String asString(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads 4096 chars at a time until end of stream; the reader is left open for the caller
        // to close.
        for (int read; (read = reader.read(buffer)) != -1; ) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }

    /**
     * The UTF-8 bytes of the value, or null for null.
     */
    static InputStream getStreamFrom(String value) {
        return value == null ? null : new ByteArrayInputStream(value.getBytes(Charset.forName("UTF-8")));
    }
}
