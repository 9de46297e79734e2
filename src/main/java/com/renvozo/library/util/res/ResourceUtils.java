/*
 * Looks up resources through the application held by BaseApplication, so callers need no Context
 * of their own.
 */
package com.renvozo.library.util.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.renvozo.library.application.BaseApplication;

/**
 * The application's resources, for code that has no Context at hand.
 */
public class ResourceUtils {

    public static Resources getResources() {
        return BaseApplication.getApplication().getResources();
    }

    public static String getString(int resId) {
        // An unknown resId throws Resources.NotFoundException rather than returning a default.
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        // Uses the theme-less lookups, so colours and drawables don't follow any activity theme.
        return getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }
}
