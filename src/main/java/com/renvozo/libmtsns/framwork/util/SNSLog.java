/*
 * Static wrappers over android.util.Log that write each message under the one tag "SNS", at debug,
 * info or warning level.
 */
package com.renvozo.libmtsns.framwork.util;

import android.util.Log;

public class SNSLog {
    private static final String TAG = "SNS";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Despite its name, this logs at info level, not debug.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
