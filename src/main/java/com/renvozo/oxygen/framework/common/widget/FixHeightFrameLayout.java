/*
 * Forces an exact measured height or width onto a FrameLayout, whichever setter ran last; a value
 * of zero means no override, and the parent's spec passes through unchanged.
 */
package com.renvozo.oxygen.framework.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixHeightFrameLayout extends FrameLayout {
    private int fixHeight = 0;

    private int fixWidth = 0;

    public FixHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each setter clears the other field, so at most one is non-zero. A new value takes effect
        // only on the next measure pass.
        if (fixHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixHeight, MeasureSpec.EXACTLY);
        } else if (fixWidth != 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
        this.fixWidth = 0;
    }

    public void setFixWidth(int fixWidth) {
        this.fixWidth = fixWidth;
        this.fixHeight = 0;
    }
}
