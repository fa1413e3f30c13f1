/*
 * A sink that AdLog.log hands every entry to, even while entry keeping is disabled.
 */
package com.cydero.ads.utils.logging;

public interface AdLogger {
    void log(LogEntry logEntry);
}
