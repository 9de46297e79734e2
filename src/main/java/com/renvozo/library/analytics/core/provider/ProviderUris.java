/*
 * Builds content URIs for the analytics event provider from the app's package name and a path.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.Context;

/**
 * EventContentProvider 的地址，authority 为 包名 + ".teemo"
 */
public class ProviderUris {
    public static String getUri(Context context, String path) {
        return "content://" + context.getPackageName() + ".teemo/" + path;
    }
}
