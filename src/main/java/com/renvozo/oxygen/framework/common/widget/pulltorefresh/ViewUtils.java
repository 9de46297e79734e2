/*
 * Small View helpers: one sets a background drawable through the older setBackgroundDrawable call,
 * and the other posts a runnable to run after a fixed 16 ms delay.
 */
package com.renvozo.oxygen.framework.common.widget.pulltorefresh;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 提供了各种View的工具方法
 */
public class ViewUtils {

    @SuppressWarnings("deprecation")
    public static void setBackground(View v, Drawable background) {
        v.setBackgroundDrawable(background);
    }

    public static void postNextFrame(final View v, final Runnable r) {
        v.postDelayed(r, 16);
    }
}
