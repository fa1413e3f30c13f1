/*
 * Routes Timber log calls through DebugTree but catches format errors from bad format strings and
 * reports them through the error methods instead of throwing. Debug messages without a throwable
 * are formatted here and split into pieces of bounded length.
 */
package com.renvifen.jarcore.util.log;

import java.util.IllegalFormatException;

import timber.log.Timber;

public class AndroidLogger extends Timber.DebugTree {

    @Override
    public void v(String message, Object... args) {
        try {
            super.v(message, args);
        } catch (IllegalFormatException e) {
            // A bad format string is logged as an error with the raw message and the exception.
            e(e, message);
        }
    }

    @Override
    public void d(String message, Object... args) {
        try {
            // Formats only when args are given, so a message containing % with no args is passed
            // on unformatted.
            logChunked(args != null && args.length > 0 ? String.format(message, args) : message, true);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void d(Throwable t, String message, Object... args) {
        try {
            super.d(t, message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void i(String message, Object... args) {
        try {
            super.i(message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void w(String message, Object... args) {
        try {
            super.w(message, args);
        } catch (IllegalFormatException e) {
            e(e, message);
        }
    }

    @Override
    public void e(String message, Object... args) {
        try {
            super.e(message, args);
        } catch (IllegalFormatException e) {
            // Printed instead of calling e again, which could fail the same way.
            e.printStackTrace();
        }
    }

    @Override
    public void e(Throwable t, String message, Object... args) {
        try {
            super.e(t, message, args);
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    // Logs the message in pieces of at most 4000 characters, marking the first and following pieces.
    private void logChunked(String s, boolean start) {
        String marker = "";
        // Short messages get no marker; e.g. 9000 characters log as Start 4000, Cont 4000, Cont
        // 1000.
        if (s.length() <= 4000 && start) {
            marker = "";
        } else {
            marker = start ? "Start: " : " Cont: ";
        }
        if (s.length() > 4000) {
            super.d(marker + s.substring(0, 4000));
            // Recurses with start false so every later piece, including the last, gets the Cont
            // marker.
            logChunked(s.substring(4000), false);
        } else {
            super.d(marker + s);
        }
    }

}
