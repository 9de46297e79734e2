/*
 * A fixed set of five log levels, each wrapping an android.util.Log priority. The private
 * constructor means only these constants can exist, and the package reads level directly.
 */
package com.renvozo.library.analytics;

import android.util.Log;

public final class LogLevel {

    /*Config log level*/
    public static final LogLevel HIGHEST = new LogLevel(Log.ASSERT);
    public static final LogLevel HIGH = new LogLevel(Log.ERROR);
    public static final LogLevel MEDIUM = new LogLevel(Log.WARN);
    public static final LogLevel LOW = new LogLevel(Log.INFO);
    public static final LogLevel LOWEST = new LogLevel(Log.DEBUG);

    final int level;

    private LogLevel(int level) {
        this.level = level;
    }
}
