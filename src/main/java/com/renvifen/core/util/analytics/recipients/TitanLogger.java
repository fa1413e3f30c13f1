package com.renvifen.core.util.analytics.recipients;

import android.widget.Toast;

import com.cydero.analytics.Logger;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;

import timber.log.Timber;

/**
 * The analytics library's log, sent to the app's log; visible messages are toasted in debug builds.
 */
public class TitanLogger implements Logger {

    @Override
    public void log(String message) {
        Timber.d(message);
    }

    @Override
    public void logException(Throwable e) {
        Timber.e(e, "Analytics error");
    }

    @Override
    public void visibleLog(String message) {
        Timber.i(message);
        if (Config.DEBUG) {
            SafeToast.show(message, Toast.LENGTH_SHORT);
        }
    }
}
