/*
 * Instance logger that writes each line with Log.println under its own tag and gates debug and
 * info output on a flag.
 */
package com.renvozo.library.optimus.log;

import android.util.Log;

/**
 * A tagged logger over android.util.Log. Debug and info lines are written only while LogManager
 * has enabled it; warnings and errors always are.
 */
public class Logger {
    private String tag = "Logger";
    /**
     * Package-private so that LogManager can set it; volatile so that a switch made on one thread
     * is seen by loggers used on other threads.
     */
    volatile boolean enabled;

    public void setTag(String tag) {
        this.tag = tag;
    }

    private void print(int priority, String msg, Throwable t) {
        // Log priorities rise from DEBUG through INFO and WARN to ERROR, so warnings and errors
        // pass whatever the flag is.
        if (enabled || priority >= Log.WARN) {
            // A null message prints as "null"; with a throwable, the message and its stack trace
            // are joined by a newline.
            Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t));
        }
    }

    public void debug(String msg) {
        print(Log.DEBUG, msg, null);
    }

    public void debug(String msg, Throwable t) {
        print(Log.DEBUG, msg, t);
    }

    public void info(String msg) {
        print(Log.INFO, msg, null);
    }

    public void info(String msg, Throwable t) {
        print(Log.INFO, msg, t);
    }

    public void warn(String msg) {
        print(Log.WARN, msg, null);
    }

    public void warn(Throwable t) {
        print(Log.WARN, "", t);
    }

    public void error(String msg) {
        print(Log.ERROR, msg, null);
    }

    public void error(String msg, Throwable t) {
        print(Log.ERROR, msg, t);
    }

    /**
     * log, logInfo and logInfoError go through info and are silent while disabled; logWarn,
     * logException and logThrowable go through warn and are always written.
     */
    public void log(String msg) {
        info(msg);
    }

    public void log(String msg, Throwable t) {
        info(msg, t);
    }

    public void logInfo(String msg) {
        info(msg);
    }

    public void logInfoError(String msg, Throwable t) {
        info(msg, t);
    }

    public void logWarn(String msg) {
        warn(msg);
    }

    public void logException(Throwable t) {
        warn(t);
    }

    public void logThrowable(Throwable t) {
        warn(t);
    }
}
