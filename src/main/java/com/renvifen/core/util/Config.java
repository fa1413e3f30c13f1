/*
 * Holds app-wide settings as static fields filled from string and boolean resources by initialize,
 * plus helpers for device checks. initialize must run before other code reads the fields. Until
 * then most strings and all enums are null, the booleans are false, and isTestMode returns false
 * because MODE is null. The large-tablet flag is read once from a resource during initialize, and
 * the landscape flag is given the same value. computeIsTablet is a separate, on-demand size
 * calculation from display metrics.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.yahtzee.R;

import java.util.Locale;

import timber.log.Timber;

public class Config {
    /**
     * Default package name, replaced with the running package's name by initialize.
     */
    public static String PACKAGE_NAME = "com.renvifen.core";

    public static final String TAGLINE = "Play With Buddies games today!";
    public static boolean MEMORY_PROFILE = false;

    public static String BUNDLE_URL_SCHEME;
    public static String GAME_URL_SCHEME;
    public static String PUBNUB_SUBSCRIBE_KEY;
    public static String WITH_BUDDIES_PROD_USERS_BASE;
    public static String WITH_BUDDIES_PROD_GAMES_BASE;

    public static String WITH_BUDDIES_PROD_BATCH_BASE;
    public static String WITH_BUDDIES_TEST_USERS_BASE;
    public static String WITH_BUDDIES_TEST_GAMES_BASE;
    public static String WITH_BUDDIES_TEST_BATCH_BASE;

    public static String GCM_SENDER_ID;

    /**
     * Raw mode string from resources; only the exact value test makes isTestMode true.
     */
    private static String MODE;

    public static String VERSION;
    public static String VERSION_CODE;

    public static String HELP_URL;
    public static String TERMS_AND_CONDITIONS_URL;
    public static String PRIVACY_URL;

    public static Enums.Store STORE;
    public static Enums.CurrencyType CURRENCY;
    public static Enums.Games GAME;
    public static Enums.Bundle BUNDLE;
    public static String GAME_NAME;
    public static boolean DEBUG;

    public static String HASOFFERS_KEY;
    public static String HASOFFERS_ADVERTISER_ID;

    private static boolean IS_LARGE_TABLET;
    public static boolean IS_LANDSCAPE;

    public static void initialize(Context context) {
        PACKAGE_NAME = context.getPackageName();

        final Resources resources = context.getResources();

        BUNDLE_URL_SCHEME = resources.getString(R.string.BUNDLE_URL_SCHEME);
        GAME_URL_SCHEME = resources.getString(R.string.GAME_URL_SCHEME);
        PUBNUB_SUBSCRIBE_KEY = resources.getString(R.string.PUBNUB_SUBSCRIBE_KEY);

        WITH_BUDDIES_PROD_GAMES_BASE = resources.getString(R.string.WITH_BUDDIES_PROD_GAMES_BASE);
        WITH_BUDDIES_PROD_USERS_BASE = resources.getString(R.string.WITH_BUDDIES_PROD_USERS_BASE);
        WITH_BUDDIES_PROD_BATCH_BASE = resources.getString(R.string.WITH_BUDDIES_PROD_BATCH_BASE);

        WITH_BUDDIES_TEST_GAMES_BASE = resources.getString(R.string.WITH_BUDDIES_TEST_GAMES_BASE);
        WITH_BUDDIES_TEST_USERS_BASE = resources.getString(R.string.WITH_BUDDIES_TEST_USERS_BASE);
        WITH_BUDDIES_TEST_BATCH_BASE = resources.getString(R.string.WITH_BUDDIES_TEST_BATCH_BASE);

        GCM_SENDER_ID = resources.getString(R.string.GCM_SENDER_ID);
        MODE = resources.getString(R.string.MODE);

        // Version values are fixed strings here rather than read from resources or the package
        // manager.
        VERSION = "4.3.0";
        VERSION_CODE = "2104300574";

        HELP_URL = resources.getString(R.string.HELP_URL);
        TERMS_AND_CONDITIONS_URL = resources.getString(R.string.TERMS_AND_CONDITIONS_URL);
        PRIVACY_URL = resources.getString(R.string.PRIVACY_URL);

        HASOFFERS_ADVERTISER_ID = resources.getString(R.string.HASOFFERS_ADVERTISER_ID);
        HASOFFERS_KEY = resources.getString(R.string.HASOFFERS_KEY);

        STORE = Enums.Store.getEnum(resources.getString(R.string.STORE));
        // Upper-casing with a fixed English locale keeps the enum name stable under locales with
        // other case rules; Enum.valueOf throws IllegalArgumentException if the resource text
        // matches no constant.
        GAME = Enums.Games.valueOf(resources.getString(R.string.GAME).toUpperCase(Locale.ENGLISH));
        BUNDLE = Enums.Bundle.fromString(resources.getString(R.string.BUNDLE));
        GAME_NAME = resources.getString(R.string.GAME_NAME);
        DEBUG = resources.getBoolean(R.bool.DEBUG);

        // Currency is fixed in code, not taken from a resource.
        CURRENCY = Enums.CurrencyType.BONUS_ROLLS;

        IS_LARGE_TABLET = computeIsLargeTablet(context);
        // Large tablets are treated as landscape; nothing here checks the actual orientation.
        IS_LANDSCAPE = IS_LARGE_TABLET;
    }

    // placeholder value
    public static final byte[] KEY = {
            0, 0, 0, 0, 0, 0, 0, 0
    };

    // placeholder value
    public static final byte[] SALT = {
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
    };

    /**
     * Putting the constant first makes a null MODE yield false instead of throwing.
     */
    public static boolean isTestMode() { return "test".equals(MODE); }

    public static boolean isKindle(){
        // Build.MODEL is checked for null before the substring test.
        return Build.MODEL != null && Build.MODEL.contains("Kindle Fire");
    }

    public static boolean computeIsLargeTablet(Context context) {
        // Reads a boolean resource, so the answer comes from whichever resource qualifier matches
        // the device configuration, not from measuring the screen.
        return context.getResources().getBoolean(R.bool.use_tablet_splitmode);
    }
    
    /**
     * @return if the tablet splitmode is available
     */
    public static boolean isLargeTablet() {
        return IS_LARGE_TABLET;
    }

    public static boolean computeIsTablet(Context context) {
        boolean result = false;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Dividing pixels by dots per inch gives each side in inches; comparing the squared
            // diagonal with 36 avoids a square root.
            float x = metrics.widthPixels/metrics.xdpi;
            float y = metrics.heightPixels/metrics.ydpi;

            // Example: 1200 by 1920 pixels at 320 dpi is 3.75 by 6 inches; 14.06 plus 36 is 50.06,
            // so it counts as a tablet.
            if (x*x + y*y >= 36.0) { // 6 inch diagonal or more counts as a tablet
                result = true;
            }

        } catch (Throwable t) {
            // Any failure reading the metrics is logged and reported as not a tablet.
            Timber.e("Failed to compute screen size");
        }

        return result;
    }
}
