/*
 * Image view that always measures as a square whose side is a third of the screen width, read once
 * at construction.
 */
package com.renvozo.myxj.album2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renvozo.library.util.device.DeviceUtil;

public class SquareImageView extends AppCompatImageView {

    private int size;

    public SquareImageView(Context context) {
        super(context);
        size = DeviceUtil.getScreenWidth(getContext());
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = DeviceUtil.getScreenWidth(getContext());
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size = DeviceUtil.getScreenWidth(getContext());
    }

    /**
     * Ignores both measure specs, so parent constraints never change the size; integer division
     * drops any remainder, so a 1000 px wide screen gives 333 px sides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square with a third of the screen width as side
        setMeasuredDimension(size / 3, size / 3);
    }
}
