/*
 * Keeps the application context, not the one passed in, in a static field; getContext returns null
 * until init runs.
 */
package com.renvozo.fastdns;

import android.content.Context;

/**
 * Fastdns 使用的应用 Context
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
