/*
 * Filters Android log output against one volatile threshold and prefixes every tag with Teemo-.
 */
package com.renvozo.library.analytics.sdk.logging;

import android.util.Log;

/**
 * Teemo 日志：低于所设级别的不输出；消息按 String.format 格式化。
 */
public class DebugLog {
    /**
     * ASSERT until setLogLevel runs, so debug, info and warn print nothing by default.
     */
    private static volatile int logLevel = Log.ASSERT;

    /**
     * 控制台与文件的级别取较低者（文件日志不单独写出）
     */
    public static void setLogLevel(int debugLevel, int fileLevel) {
        // For example debugLevel DEBUG and fileLevel WARN give DEBUG, so debug lines print.
        logLevel = Math.min(debugLevel, fileLevel);
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        if (priority >= logLevel) {
            // Without args the message is printed as is, so a literal % needs no escaping.
            Log.println(priority, "Teemo-" + tag, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }
}
