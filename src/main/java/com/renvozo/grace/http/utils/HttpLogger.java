/*
 * A single-instance logger: messages go to the debug log under one tag with the caller's tag
 * prefixed, and throwables go to the warning log.
 */
package com.renvozo.grace.http.utils;

import android.util.Log;

/**
 * 网络库日志输出
 */
public enum HttpLogger {
    INSTANCE;

    private static final String TAG = "GraceHttp";

    public void logMessage(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public void logThrowable(Throwable e) {
        Log.w(TAG, e);
    }
}
