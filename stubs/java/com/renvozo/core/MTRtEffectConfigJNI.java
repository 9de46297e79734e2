package com.renvozo.core;

import android.content.Context;

/**
 * Stand-in for the real-time effect library's setup (native GPU effect engine): it keeps its log
 * level and whether it was set up.
 */
public class MTRtEffectConfigJNI {

    public enum MTRtEffectLogLevel {
        MTRTEFFECT_LOG_LEVEL_DEBUG, MTRTEFFECT_LOG_LEVEL_WARN, MTRTEFFECT_LOG_LEVEL_ERROR
    }

    private static MTRtEffectLogLevel logLevel = MTRtEffectLogLevel.MTRTEFFECT_LOG_LEVEL_WARN;
    private static boolean initialized;

    public static void ndkInit(Context context) {
        initialized = context != null;
    }

    public static void setLogLevel(MTRtEffectLogLevel level) {
        logLevel = level;
    }
}
