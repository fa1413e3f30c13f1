package com.cydero.analytics.util;

import com.cydero.analytics.Logger;

import java.util.Locale;

/**
 * Sends the SDK's messages to the logger that Analytics installs; without one they are dropped.
 */
public class LogUtils {
    private static volatile Logger logger;

    public static void setLogger(Logger logger) {
        LogUtils.logger = logger;
    }

    /**
     * The message is formatted only when arguments are given, so a plain message may hold '%'.
     */
    public static void log(String message, Object... args) {
        Logger current = logger;
        if (current != null) {
            current.log(args.length == 0 ? message : String.format(Locale.US, message, args));
        }
    }

    public static void logException(Throwable e) {
        Logger current = logger;
        if (current != null) {
            current.logException(e);
        }
    }
}
