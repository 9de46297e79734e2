/*
 * Writes debug-level log messages through android.util.Log while the static enabled flag is true.
 */
package com.renvozo.library.uxkit.widget.foldview;

import android.util.Log;

public class FoldLog
{
    private static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (!enabled) return;
        Log.d(tag, msg);
    }
}
