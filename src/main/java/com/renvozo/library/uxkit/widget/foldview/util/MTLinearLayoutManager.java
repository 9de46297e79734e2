/*
 * Linear layout manager whose smooth scrolls run through a SpeedControlSmoothScroller, keeping one
 * scroller per RecyclerView. smoothScrollToPosition builds a new scroller only when it is called
 * with a RecyclerView other than the one held in the weak reference; otherwise it reuses the
 * stored scroller, then sets the target and starts it.
 */
package com.renvozo.library.uxkit.widget.foldview.util;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 *
 * 用于控制滑动的速度，
 * 设置SpeedControlSmoothScroller中的相关参数调整滑动速度
 * milli pre inchest：
 * 300 --慢；100 --快
 */
@Deprecated
public class MTLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "MTLinearLayoutManager";
    private SpeedControlSmoothScroller smoothScroller = null; //默认滑动控制类
    /**
     * Held weakly so the layout manager does not keep a detached RecyclerView alive; compared by
     * identity to decide whether the stored scroller can be reused.
     */
    private WeakReference<RecyclerView> recyclerRef;
    private float scrollSpeed = 0;
    private int scrollDuration = 600;

    public MTLinearLayoutManager(Context context) {
        super(context);
    }

    public MTLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Zero means no speed was given; the value goes into a static of
        // SpeedControlSmoothScroller, so it is shared by every scroller.
        if (scrollSpeed != 0) {
            SpeedControlSmoothScroller.setMillisPerInch(scrollSpeed);
        }

        SpeedControlSmoothScroller smoothScroller = null;
        // 同一个RecyclerView复用已有的滑动控制类
        if (recyclerRef == null || recyclerRef.get() != recyclerView) {
            // The scroll direction comes from this layout manager, so the scroller follows its
            // orientation and reverse setting.
            smoothScroller = new SpeedControlSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return MTLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };
            if (recyclerRef != null) {
                recyclerRef.clear();
            }
            recyclerRef = new WeakReference<RecyclerView>(recyclerView);
            this.smoothScroller = smoothScroller;
        } else {
            smoothScroller = this.smoothScroller;
        }
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
