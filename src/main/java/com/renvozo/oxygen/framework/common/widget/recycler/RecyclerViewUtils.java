/*
 * Helpers for a RecyclerView: finding a position next to a given one relative to what is on
 * screen, and turning off item animations. getAdjacentPosition needs a LinearLayoutManager and an
 * attached adapter, and returns -1 when either is missing. It compares the position with the first
 * and last partly and completely visible positions. From whichever edge it matches, it steps one
 * item outward and clamps the result to the list bounds.
 */
package com.renvozo.oxygen.framework.common.widget.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

public class RecyclerViewUtils {
    /**
     * 获取rv的邻近位置
     *
     * @return 邻近位置；若不能定位，返回-1；
     */
    public static int getAdjacentPosition(RecyclerView rv, int position) {
        if (rv == null) {
            return -1;
        }
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return -1;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        // All four come from the current layout. LinearLayoutManager reports
        // RecyclerView.NO_POSITION (-1) when no child qualifies.
        int firstCompletelyVisibleItemPosition = llm.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = llm.findLastCompletelyVisibleItemPosition();
        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();

        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            return -1;
        }
        final int itemCount = adapter.getItemCount();

        // This check runs first, so when only one item is visible and first equals last, the
        // result steps backward. For example, position 5 gives 4, and position 0 stays 0.
        if (firstVisibleItemPosition == position) {
            if (position > 0) {
                return position - 1;
            } else {
                return 0;
            }
        }
        // Steps forward one, clamped to the last index. With 10 items, position 6 gives 7, and
        // position 9 stays 9.
        if (lastVisibleItemPosition == position) {
            int adjacentPosition = position + 1;
            if (adjacentPosition >= itemCount) {
                adjacentPosition = itemCount - 1;
            }
            return adjacentPosition;
        }

        if (firstCompletelyVisibleItemPosition == position) {
            if (position > 0) {
                return position - 1;
            } else {
                return 0;
            }
        }

        if (lastCompletelyVisibleItemPosition == position) {
            int adjacentPosition = position + 1;
            if (adjacentPosition >= itemCount - 1) {
                adjacentPosition = itemCount - 1;
            }
            return adjacentPosition;
        }
        // Positions off screen also move one step further from the visible range. With items 3 to
        // 8 visible and 30 items, position 20 gives 21, and position 29 stays 29.
        if (position > lastVisibleItemPosition) {
            int adjacentPosition = position + 1;
            if (adjacentPosition >= itemCount) {
                adjacentPosition = itemCount - 1;
            }
            return adjacentPosition;
        }
        if (position < firstVisibleItemPosition) {
            if (position > 0) {
                return position - 1;
            } else {
                return 0;
            }
        }

        // Reached only for a position strictly inside the visible range, which is returned
        // unchanged.
        return position;
    }

    /**
     * 禁用rv的所有动画效果
     */
    public static void disableItemAnimations(RecyclerView recyclerView){
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Durations are changed only on a SimpleItemAnimator, such as RecyclerView's default. A
        // null animator fails the instanceof check, and an animator of another type is left as it
        // is.
        if(itemAnimator instanceof SimpleItemAnimator){
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setAddDuration(0);
            itemAnimator.setRemoveDuration(0);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }
}
