/*
 * A linear layout manager whose smooth scrolls to a position run at a fixed time per pixel set
 * here. smoothScrollToPosition builds a LinearSmoothScroller that replaces the speed and takes its
 * direction from this manager, then hands it to startSmoothScroll.
 */
package com.renvozo.oxygen.selfie.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * 控制RecyclerView滑动速度的LinearLayoutManager
 */

public class SpeedLinearLayoutManager extends LinearLayoutManager {

    public SpeedLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel is 100 / densityDpi. At 480 dpi that is about 0.21 ms per
                // pixel, so a 1000 pixel scroll takes about 208 ms. The support library's default
                // uses 25 in place of 100, so this scroll runs four times slower.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Taking the direction from this manager means its orientation and reverseLayout
                // setting decide which way the scroll moves.
                return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
