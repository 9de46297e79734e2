/*
 * Routes every logging call through one filter. A message is written to logcat at the Android
 * priority matching its level, unless that level ranks below the current threshold, and a
 * throwable's stack trace is appended to the text. The many named methods differ only in level and
 * tag.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * The app's log: every message goes to logcat under its tag ("Debug" when none is given), and
 * messages below the level set by {@link #setDebugLevel} are dropped.
 */
public class Debug {

    public enum DebugLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    private static final String TAG = "Debug";
    /**
     * Indexed by DebugLevel ordinal, so its order must follow the enum's.
     */
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
    /**
     * Volatile so a level set on one thread is seen by loggers on others; VERBOSE lets everything
     * through.
     */
    private static volatile DebugLevel debugLevel = DebugLevel.VERBOSE;

    public static void setDebugLevel(DebugLevel level) {
        debugLevel = level;
    }

    private static void out(DebugLevel level, String tag, String msg, Throwable t) {
        // Ranks by enum order: with the threshold at WARNING, a DEBUG message (ordinal 1 against
        // 3) is dropped while ERROR passes.
        if (level.ordinal() < debugLevel.ordinal()) {
            return;
        }
        // A null message without a throwable is logged as the text null. The throwable overloads
        // pass an empty message, so their text starts with a line break before the trace.
        String text = t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t);
        Log.println(PRIORITIES[level.ordinal()], tag, text);
    }

    public static void d(String msg) { out(DebugLevel.DEBUG, TAG, msg, null); }
    public static void d(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void d(Throwable t) { out(DebugLevel.DEBUG, TAG, "", t); }

    public static void w(String msg) { out(DebugLevel.WARNING, TAG, msg, null); }
    public static void w(String tag, String msg) { out(DebugLevel.WARNING, tag, msg, null); }
    public static void w(Throwable t) { out(DebugLevel.WARNING, TAG, "", t); }

    public static void e(String msg) { out(DebugLevel.ERROR, TAG, msg, null); }
    public static void e(String tag, String msg) { out(DebugLevel.ERROR, tag, msg, null); }
    public static void e(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }

    public static void print(String msg) { out(DebugLevel.DEBUG, TAG, msg, null); }
    public static void log(String msg) { out(DebugLevel.DEBUG, TAG, msg, null); }
    public static void log(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void logDebug(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void debug(String tag, String msg) { out(DebugLevel.DEBUG, tag, msg, null); }
    public static void logInfo(String tag, String msg) { out(DebugLevel.INFO, tag, msg, null); }
    public static void info(String tag, String msg) { out(DebugLevel.INFO, tag, msg, null); }
    public static void warn(String tag, String msg) { out(DebugLevel.WARNING, tag, msg, null); }
    public static void logError(String tag, String msg) { out(DebugLevel.ERROR, tag, msg, null); }

    /**
     * Every throwable-only method logs at ERROR, except d(Throwable) and w(Throwable), which use
     * their own levels.
     */
    public static void logException(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
    public static void logException(String tag, Throwable t) { out(DebugLevel.ERROR, tag, "", t); }
    public static void logThrowable(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
    public static void logThrowable(String tag, Throwable t) { out(DebugLevel.ERROR, tag, "", t); }
    public static void printStackTrace(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
    public static void printThrowable(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
    public static void printException(Throwable t) { out(DebugLevel.ERROR, TAG, "", t); }
}
