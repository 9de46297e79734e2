/*
 * A LinearSnapHelper that decides where a scroll comes to rest. findTargetSnapPosition keeps the
 * base class's choice, but cancels the snap when that choice is the first or last position while
 * an end item is fully visible. calculateDistanceToFinalSnap returns no correction in that same
 * end state. Otherwise, the correction moves the target's leading edge to the centre minus the
 * base width from the shared FilterItemSizer. The view reference this needs is captured in
 * attachToRecyclerView.
 */
package com.renvozo.oxygen.selfie.widget.filterRv;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 滚动结束时把目标项对齐到中间，两端不再吸附
 */
public class FilterSnapHelper extends LinearSnapHelper {
    private RecyclerView recyclerView;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private FilterItemSizer itemSizer;

    public FilterSnapHelper(FilterItemSizer itemSizer) {
        super();
        this.itemSizer = itemSizer;
    }

    /**
     * With the filter adapter, this is Integer.MAX_VALUE - 1.
     */
    private int getLastPosition() {
        return recyclerView.getAdapter().getItemCount() - 1;
    }

    private int computeOffset(View targetView, OrientationHelper orientationHelper) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Returns 0 while item 0 or the last item is fully visible, which leaves the list
            // where it stopped.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || layoutManager.findLastCompletelyVisibleItemPosition() == getLastPosition()) {
                return 0;
            }
        }

        final int center;
        // With clipToPadding, the centre is the middle of the padded area. Otherwise it is half
        // the end coordinate.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            center = orientationHelper.getStartAfterPadding() + orientationHelper.getTotalSpace() / 2;
        } else {
            center = orientationHelper.getEnd() / 2;
        }

        // Uses the top edge when vertical and the left edge otherwise. Example: centre 540, base
        // width 100 and left 500 give an offset of 60.
        final int start = orientationHelper == verticalHelper ? targetView.getTop() : targetView.getLeft();
        final int offset = start - (center - itemSizer.getBaseWidth());
        return offset;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // The helpers are built once and cached. computeOffset tells the axes apart by comparing
        // its helper with the cached vertical one.
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Each axis gets a correction only if the layout manager can scroll on it; the other axis
        // stays 0.
        int[] out = new int[2];
        // 横向位移的量。
        if (layoutManager.canScrollHorizontally()) {
            out[0] = computeOffset(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        // 竖直位移的量。
        if (layoutManager.canScrollVertically()) {
            out[1] = computeOffset(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // A result of -1 from the base class means there is no snap target, and it is passed
        // through.
        if (position == -1) {
            return position;
        }
        //禁止滑动到最左边，和最右边
        if (position == 0 || position == getLastPosition()) {
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llLocager = (LinearLayoutManager) layoutManager;
                if (llLocager.findFirstCompletelyVisibleItemPosition() == 0 || llLocager.findLastCompletelyVisibleItemPosition() == getLastPosition()) {
                    // With -1 the base class finds no target, so the fling runs as a plain fling
                    // without snapping.
                    position = -1;
                }
            }
        }

        return position;
    }

}
