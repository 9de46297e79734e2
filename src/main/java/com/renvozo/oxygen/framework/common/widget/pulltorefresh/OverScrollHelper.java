package com.renvozo.oxygen.framework.common.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * A collection of utility methods to help with functionality related to Over-Scroll.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class OverScrollHelper {

    public static void updateOverScroll(final PullToRefreshBase<?> view, final int pullDiffX, final int scrollDiffX, final int pullDiffY, final int scrollDiffY, final int delayTime, final boolean isTouching) {
        updateOverScroll(view, pullDiffX, scrollDiffX, pullDiffY, scrollDiffY, delayTime, 0, 1.0f, isTouching);
    }

    public static void updateOverScroll(final PullToRefreshBase<?> view, final int pullDiffX, final int scrollDiffX, final int pullDiffY, final int scrollDiffY, final boolean isTouching) {
        updateOverScroll(view, pullDiffX, scrollDiffX, pullDiffY, scrollDiffY, 0, isTouching);
    }

    public static void updateOverScroll(final PullToRefreshBase<?> view, final int pullDiffX, final int scrollDiffX, final int pullDiffY, final int scrollDiffY, final int delayTime, final int webViewPullScrollFinalY, final float webViewPullScrollMinY, final boolean isTouching) {

        int oldScollValue;
        int diff;
        int scrollValue;

        switch (view.getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                diff = pullDiffX;
                scrollValue = scrollDiffX;
                oldScollValue = view.getScrollX();
                break;
            default:
                diff = pullDiffY;
                scrollValue = scrollDiffY;
                oldScollValue = view.getScrollY();
                break;
        }
        if (!view.isOverScrollEnabled() || view.isRefreshing()) {
            return;
        }

        //当前的模式
        final PullToRefreshBase.ModeEnum mode = view.getMode();
        if (mode.permitsPullToRefresh() && !isTouching && diff != 0) {
            final int newScrollValue = diff + scrollValue;

            if (newScrollValue < -webViewPullScrollFinalY) {
                // Check the mode supports the overscroll direction, and
                // then move scroll
                if (mode.showHeaderLoadingLayout()) {
                    // If the view isn't scrolled yet, this is the initial overscroll
                    // so change to OVERSCROLLING
                    if (oldScollValue == 0) {
                        view.setState(PullToRefreshBase.StateEnum.OVERSCROLLING);
                    }
                    view.setHeaderScroll((int) (webViewPullScrollMinY * (newScrollValue + oldScollValue)));
                } else {
                    return;
                }
            } else if (newScrollValue > (delayTime + webViewPullScrollFinalY)) {
                // Check the mode supports the overscroll direction, and
                // then move scroll
                if (mode.showFooterLoadingLayout()) {
                    // If the view isn't scrolled yet, this is the initial overscroll
                    // so change to OVERSCROLLING
                    if (oldScollValue == 0) {
                        view.setState(PullToRefreshBase.StateEnum.OVERSCROLLING);
                    }
                    view.setHeaderScroll((int) (webViewPullScrollMinY * (newScrollValue + oldScollValue - delayTime)));
                } else {
                    return;
                }
            } else if (Math.abs(newScrollValue) <= webViewPullScrollFinalY || Math.abs(newScrollValue - delayTime) <= webViewPullScrollFinalY) {
                // 滚动值接近边缘时，重置状态
                view.setState(PullToRefreshBase.StateEnum.RESET);
            }
        } else if (isTouching && PullToRefreshBase.StateEnum.OVERSCROLLING == view.getState()) {
            // If we're currently in the OVERSCROLLING state, switch to RESET
            view.setState(PullToRefreshBase.StateEnum.RESET);
        }
    }

    static boolean canOverScroll(final View view) {
        return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
    }

}
