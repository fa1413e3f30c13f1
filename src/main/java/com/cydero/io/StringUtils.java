/*
 * Static, stateless string helpers: joining, splitting on one character, digit checks,
 * capitalising, locale-aware number and byte-size formatting, and hex MD5 and SHA-1 digests of
 * UTF-8 text.
 */
package com.cydero.io;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    /**
     * Example: join(["a", "b"], ",") gives "a,b"; an empty input gives "".
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        // The flag puts the separator only between items, so a single item gets none: ["a"] gives
        // "a".
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(separator);
            }
            // StringBuilder.append(Object) writes "null" for a null item.
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }

    public static String join(Object[] items, String separator) {
        return join(Arrays.asList(items), separator);
    }

    /**
     * Splits on every occurrence of the separator and keeps empty pieces: "a..b" gives
     * ["a", "", "b"].
     */
    public static String[] split(String string, char separator) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == separator) {
                // Each separator ends the piece before it, and start skips past it. A trailing
                // separator therefore yields an empty last piece: "a," gives ["a", ""].
                pieces.add(string.substring(start, i));
                start = i + 1;
            }
        }
        // The last piece is always added, so the result always has one more element than there are
        // separators, and "" gives [""].
        pieces.add(string.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNumeric(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        }
        for (int i = 0; i < string.length(); i++) {
            // Character.isDigit also accepts Unicode digits from other scripts, not only '0' to
            // '9'.
            if (!Character.isDigit(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String capitalize(String string) {
        if (string == null || string.isEmpty()) {
            return string;
        }
        // Only the first character changes, using the locale-independent Character.toUpperCase:
        // "élan" gives "Élan".
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    /**
     * Grouped by the default locale: 12345 gives "12,345" in English.
     */
    public static String formatNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    /**
     * Example: 1536 gives "1.5 KB", 0 gives "0 B".
     */
    public static String formatBytes(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // The loop divides by 1024 until the size is below 1024 or the unit is TB. So 1536 becomes
        // 1.5 with unit KB, 2^50 bytes stays "1,024 TB", and negative values stay in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // The pattern gives grouping separators and at most one decimal, which is dropped when
        // zero: 2048 gives "2 KB".
        return new DecimalFormat("#,##0.#").format(size) + " " + units[unit];
    }

    public static String md5(String string) {
        return hash("MD5", string);
    }

    public static String sha1(String string) {
        return hash("SHA-1", string);
    }

    /**
     * Lower-case hex of the digest of the UTF-8 bytes.
     */
    private static String hash(String algorithm, String string) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte argument, %02x prints the unsigned value, so a byte of -1 gives "ff".
                // Every byte adds exactly two characters, so MD5 yields 32 and SHA-1 yields 40.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The Java platform requires MD5, SHA-1 and UTF-8, so these checked exceptions are
            // wrapped as unchecked ones.
            throw new IllegalStateException(e);
        }
    }
}
