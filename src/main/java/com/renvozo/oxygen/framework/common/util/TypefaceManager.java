/*
 * Returns one shared instance whatever Context is passed, since the context is ignored;
 * getTypeface always returns Typeface.DEFAULT.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * IconFontView 使用的字体；图标文字为普通文字，用系统默认字体显示
 */
public class TypefaceManager {

    private static final TypefaceManager INSTANCE = new TypefaceManager();

    public static TypefaceManager getInstance(Context context) {
        return INSTANCE;
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
