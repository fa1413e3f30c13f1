/*
 * Wraps Toast so a call from any thread posts the toast to the main looper. The resource and
 * short/long overloads all funnel into show(CharSequence, int).
 */
package com.renvifen.core.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Res;

/**
 * Toasts that may be asked for from any thread: they are always shown on the main thread.
 */
public class SafeToast {

    public static void show(final CharSequence text, final int duration) {
        // The call is always posted, even from the main thread, so it returns at once and the
        // toast appears on a later pass of the main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Application.getContext(), text, duration).show();
            }
        });
    }

    public static void show(int resId, int duration) {
        // The string is resolved on the calling thread, before the toast is posted.
        show(Res.getString(resId), duration);
    }

    public static void showShort(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }
}
