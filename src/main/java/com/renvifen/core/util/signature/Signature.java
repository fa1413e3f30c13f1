package com.renvifen.core.util.signature;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The request signature: lowercase hex SHA-256 of the UTF-8 bytes of the session token, the
 * endpoint with its whole query (no host) and the body, concatenated. A missing token counts as
 * empty.
 */
public class Signature {

    public static String getSignature(String sessionToken, String endpoint, String body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            Charset utf8 = Charset.forName("UTF-8");
            digest.update((sessionToken == null ? "" : sessionToken).getBytes(utf8));
            digest.update(endpoint.getBytes(utf8));
            digest.update(body.getBytes(utf8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
