/*
 * Smooth scroller whose time per pixel comes from a millisPerInch value shared by all instances,
 * and whose scroll time is computed from a capped distance instead of the real one.
 */
package com.renvozo.library.uxkit.widget.foldview.util;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

import com.renvozo.library.uxkit.widget.foldview.FoldLog;

/**
 * 滚动速度控制类
 */
@Deprecated
public abstract class SpeedControlSmoothScroller extends LinearSmoothScroller {

    private static final String TAG = "a";
    /**
     * Static, so a new value affects every instance; each constructor sets it back to 300.
     */
    private static float millisPerInch = 300f;

    public static void setMillisPerInch(float millisPerInch1) {
        millisPerInch = millisPerInch1;
    }

    public SpeedControlSmoothScroller(Context context) {
        super(context);
        setMillisPerInch(300f);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics dm) {
        // Example: 300 ms per inch on a 480 dpi screen gives 300 / 480 = 0.625 ms per pixel.
        return millisPerInch / dm.densityDpi;
    }


    /**
     * 距离为10000时按1000计算滑动时间，超过300时按200计算
     *
     * @param dx
     * @return
     */
    @Override
    protected int calculateTimeForScrolling(int dx) {
        int ds = dx;
        // A dx of 500 becomes 200, so the superclass prices 200 px; negative distances pass
        // through unchanged.
        if (dx == 10000) {
            ds = 1000;
        } else if (dx > 300) {
            ds = 200;
        }
        int duration = super.calculateTimeForScrolling(ds);
        FoldLog.log(TAG, "calculateTimeForScrolling:" + ds + "; time:" + duration);
        return duration;
    }
}
