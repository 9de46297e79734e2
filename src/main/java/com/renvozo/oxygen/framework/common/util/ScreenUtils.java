/*
 * Keeps one app-wide height set by setScreenHeight. While that height is 0 or less,
 * getScreenHeight falls back to the display height from Resources.getSystem(), which needs no
 * Context, so setting 0 restores the fallback.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.res.Resources;

/**
 * 屏幕可用高度：相机页根布局的高度，布局前为显示高度
 */
public class ScreenUtils {

    private static int screenHeight;

    public static int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    /**
     * 显示状态栏的设备（StatusBarUtils 支持时）在闪屏结束后清除全屏标记，其他设备保持全屏
     */
    public static boolean shouldClearFullScreenFlag() {
        return StatusBarUtils.isSupported();
    }
}
