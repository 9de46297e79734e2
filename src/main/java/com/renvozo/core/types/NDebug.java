/*
 * Thin wrappers over android.util.Log at info, debug and error levels. The forms without a tag use
 * the fixed tag below.
 */
package com.renvozo.core.types;

import android.util.Log;

/**
 * Log of the effect cores, to logcat.
 */
public class NDebug {

    public static final String TAG = "mtcore";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
