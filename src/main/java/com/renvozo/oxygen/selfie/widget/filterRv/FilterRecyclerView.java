/*
 * A RecyclerView whose horizontal fling velocity is scaled down, to half by default, so flings
 * travel a shorter distance; vertical velocity passes through unchanged. It also offers
 * resetItemLayout, which makes an item's inner root fill its item. It keeps an autoDismiss flag
 * that FilterController sets and every touch event clears.
 */
package com.renvozo.oxygen.selfie.widget.filterRv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * FilterRecyclerView 具有减速功能
 */
public class FilterRecyclerView extends RecyclerView {
    private double flingSpeed;
    private int topMargin = com.renvozo.library.util.device.DeviceUtil.dip2px(29.0f);
    private int bottomMargin = com.renvozo.library.util.device.DeviceUtil.dip2px(19.0f);
    private int itemSpacing = com.renvozo.library.util.device.DeviceUtil.dip2px(54.0f);

    private boolean autoDismiss;

    public FilterRecyclerView(Context context) {
        super(context);
        init();
    }

    public FilterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHasFixedSize(true);
        setFlingSpeed(0.5);
    }

    public void resetItemLayout(int index) {
        // Acts only on a position that currently has a laid-out view. Params are set only when a
        // dimension differs, which avoids needless layout passes.
        View view = getLayoutManager().findViewByPosition(index);
        if (view != null) {
            FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) view.getTag();
            if (holder != null) {
                ViewGroup.LayoutParams lp = holder.itemRoot.getLayoutParams();
                if (lp.width != RecyclerView.LayoutParams.MATCH_PARENT
                        || lp.height != RecyclerView.LayoutParams.MATCH_PARENT) {
                    lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    lp.height = RecyclerView.LayoutParams.MATCH_PARENT;
                    holder.itemRoot.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event clears the flag before normal dispatch.
        if (autoDismiss) {
            autoDismiss = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // For example, at the default 0.5, a fling of 4001 px/s becomes 2000, because the cast
        // truncates.
        return super.fling((int) (velocityX * flingSpeed), velocityY);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setFlingSpeed(double flingSpeed) {
        this.flingSpeed = flingSpeed;
    }
}
