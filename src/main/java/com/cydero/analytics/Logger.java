package com.cydero.analytics;

public interface Logger {
    void log(String message);

    void logException(Throwable e);

    /**
     * A message meant to be seen by whoever runs a non-production build.
     */
    void visibleLog(String message);
}
