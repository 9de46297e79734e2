package com.renvozo.media.tools.utils.debug;

import android.util.Log;

/**
 * Log output of the media tools, under one tag unless a caller names its own.
 */
public class Logger {
    private static final String TAG = "MediaTools";

    public static void verbose(String message) {
        verbose(TAG, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
