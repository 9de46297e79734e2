/*
 * Static wrappers over android.util.Log that write under the fixed tag "ABTesting" and put the
 * caller's tag in front of the message, as "tag: msg".
 */
package com.renvozo.library.abtesting;

import android.util.Log;

/**
 * A/B 测试日志
 */
public class ABTestingLogger {
    private static final String TAG = "ABTesting";

    /**
     * Same as debug.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
