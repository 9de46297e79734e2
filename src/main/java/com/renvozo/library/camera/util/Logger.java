/*
 * Static logging switch for the camera library: every method checks one shared flag and writes
 * through android.util.Log only while the flag is set.
 */
package com.renvozo.library.camera.util;

import android.util.Log;

/**
 * Log output of the camera library; silent until enabled (MTCamera's builder turns it on in debug
 * builds).
 */
public class Logger {

    /**
     * Shared by all callers and false by default, so nothing is written until setEnabled(true) is
     * called.
     */
    private static boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * debug(tag, msg), error(tag, msg) and log delegate to d or e, so the same flag check applies
     * to them.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        if (enabled) {
            Log.d(tag, msg, throwable);
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable throwable) {
        if (enabled) {
            // Logged with an empty message, so only the throwable's stack trace carries
            // information.
            Log.e(tag, "", throwable);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
