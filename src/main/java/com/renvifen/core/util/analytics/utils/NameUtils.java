/*
 * Turns Java names into lower-case, underscore-separated analytics keys.
 */
package com.renvifen.core.util.analytics.utils;

import java.util.Locale;

public class NameUtils {

    /**
     * "gamesListUpdated" gives "games_list_updated"; "NEW_GAME" gives "new_game".
     */
    public static String toLowerCaseWithUnderscores(String name) {
        // Runs of capitals are not split: "HTTPCode" gives "httpcode". Locale.US keeps the
        // lower-casing independent of the device language.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }
}
