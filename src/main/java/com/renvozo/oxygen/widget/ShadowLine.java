/*
 * Draws one horizontal line through the view's vertical center with a blurred shadow around it.
 * Color, stroke width and shadow come from styled attributes, and the constructor sets up one
 * Paint that every onDraw reuses.
 */
package com.renvozo.oxygen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.oxygen.R;

/**
 * 阴影
 *
 */

public class ShadowLine extends View
{
    private Paint paint;
    private float shadowRadius;

    public ShadowLine(Context context)
    {
        this(context, null, 0);
    }

    public ShadowLine(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ShadowLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLine, defStyleAttr, 0);
        int lineColor = a.getColor(0, 0xFFFFFFFF);
        // Defaults given to getDimension are returned as raw pixels, not converted from dp.
        float lineWidth = a.getDimension(1, 4.0f);
        int shadowColor = a.getColor(2, 0x7F000000);
        shadowRadius = a.getDimension(3, 10.0f);
        a.recycle();
        setLayerType(1, null);
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Both ends are inset by shadowRadius so the blur is not cut off at the sides. With width
        // 300, height 20 and radius 10, the line runs from (10, 10) to (290, 10).
        canvas.drawLine(shadowRadius, 1.0f * ((float) getMeasuredHeight()) / 2.0f, ((float) getMeasuredWidth()) - shadowRadius, 1.0f * (((float) getMeasuredHeight()) / 2.0f), paint);
    }
}
