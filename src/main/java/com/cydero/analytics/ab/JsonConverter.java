/*
 * Retrofit converter that decodes response bodies into EnrollmentResponse and refuses to encode
 * request bodies.
 */
package com.cydero.analytics.ab;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class JsonConverter implements Converter {
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        InputStreamReader inputStreamReader = null;
        try {
            String charset = "UTF-8";
            // UTF-8 is used when the body has no MIME type; otherwise the charset is taken from
            // the MIME type.
            if (body.mimeType() != null) {
                charset = MimeUtil.parseCharset(body.mimeType());
            }
            inputStreamReader = new InputStreamReader(body.in(), charset);
            String json = IoUtils.asString(inputStreamReader);

            // Only EnrollmentResponse is supported; the body is still read in full before any
            // other type is rejected.
            if (type == EnrollmentResponse.class) {
                return JsonUtil.parseEnrollmentResponse(json);
            }

            throw new ConversionException("Unsupported type: " + type);
        } catch (IOException e) {
            // Read failures reach Retrofit as ConversionException, the same as parse failures.
            throw new ConversionException(e);
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException ignore) { }
            }
        }
    }

    /**
     * Encoding always throws, so no API method on this client may send a request body.
     */
    @Override
    public TypedOutput toBody(Object object) {
        throw new UnsupportedOperationException("RestPuckApi is not supposed to POST any body");
    }
}
