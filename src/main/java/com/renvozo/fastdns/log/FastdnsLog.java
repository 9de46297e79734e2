/*
 * Writes Fastdns messages to logcat under a single tag, dropping those below the configured level
 * and appending stack traces when given.
 */
package com.renvozo.fastdns.log;

import android.util.Log;

/**
 * Fastdns 日志，按设定的级别输出；消息按 String.format 格式化。
 */
public class FastdnsLog {
    private static final String TAG = "Fastdns";
    /**
     * Starts at ASSERT, so nothing prints until setLogLevel lowers it; setLogLevel(Log.INFO) lets
     * info and error through but not debug.
     */
    private static volatile int level = Log.ASSERT;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    private static void log(int priority, Throwable t, String msg, Object... args) {
        if (priority < level) {
            return;
        }
        // Formats only when arguments are given, so a message containing % and no arguments prints
        // as it is.
        String text = args == null || args.length == 0 ? msg : String.format(msg, args);
        // A throwable's stack trace is appended on the next line.
        Log.println(priority, TAG, t == null ? text : text + '\n' + Log.getStackTraceString(t));
    }

    public static void debug(String msg, Object... args) {
        log(Log.DEBUG, null, msg, args);
    }

    public static void debug(Throwable t) {
        log(Log.DEBUG, t, "");
    }

    public static void info(String msg, Object... args) {
        log(Log.INFO, null, msg, args);
    }

    public static void warn(Throwable t) {
        log(Log.WARN, t, "");
    }

    public static void error(String msg, Object... args) {
        log(Log.ERROR, null, msg, args);
    }

    public static void error(String msg, Throwable t) {
        log(Log.ERROR, t, msg);
    }

    public static void error(Throwable t) {
        log(Log.ERROR, t, "");
    }

    public static void exception(Throwable t, String msg) {
        log(Log.ERROR, t, msg);
    }
}
