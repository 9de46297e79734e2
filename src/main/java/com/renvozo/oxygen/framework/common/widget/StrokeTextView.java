/*
 * Draws an outline behind a TextView's text. A stroke-style copy of the text paint draws the
 * string first, then super.onDraw fills it on top. Colour and an enable flag come from XML
 * attributes. The outline is dimmed to 60% of its alpha unless the view is selected and not
 * pressed.
 */
package com.renvozo.oxygen.framework.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renvozo.oxygen.framework.R;

/**
 * 描边文字
 */

public class StrokeTextView extends AppCompatTextView {

    /**
     * Copied from the text paint at construction, so it keeps the size and typeface the text had
     * then.
     */
    protected TextPaint strokePaint;
    protected boolean strokeEnabled;

    /**
     * strokeAlpha is the stroke colour's own alpha and dimAlpha is 60% of it, truncated; for
     * example, 255 gives 153.
     */
    private int strokeAlpha;
    private int dimAlpha;

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStroke(context, attrs);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStroke(context, attrs);
    }


    //初始化描边属性
    private void initStroke(Context context, @Nullable AttributeSet attrs) {
        //获取自定义属性
        TypedArray styleAttrArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        int strokeColor = styleAttrArray.getColor(R.styleable.StrokeTextView_stv_stroke_color,
                getResources().getColor(R.color.black_30));
        // The outline is on unless the attribute disables it.
        strokeEnabled = styleAttrArray.getBoolean(R.styleable.StrokeTextView_stv_stroke_enable, true);

        TextPaint fillPaint = getPaint();
        if (fillPaint != null) {
            strokePaint = new TextPaint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            // Fixed 2-pixel width, independent of text size.
            strokePaint.setStrokeWidth(2.0f);
            strokeAlpha = strokePaint.getAlpha();
            dimAlpha = (int) (strokeAlpha * 0.6f);
        }

        styleAttrArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-sized view skips all drawing, including super.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (strokePaint != null && !TextUtils.isEmpty(getText()) && strokeEnabled) {
            String text = getText().toString();
            // Full alpha applies only when the view is selected and not pressed; a view that is
            // both selected and pressed is dimmed.
            if (isPressed() || !isSelected()) {
                strokePaint.setAlpha(dimAlpha);
            } else {
                strokePaint.setAlpha(strokeAlpha);
            }
            // x centres the measured string width regardless of gravity, and y uses the TextView
            // baseline so the outline lines up with the filled glyphs.
            canvas.drawText(text, (getWidth() - strokePaint.measureText(text)) / 2.0f, getBaseline(), strokePaint);

        }
        // Drawing the fill last makes it cover the inner half of the stroke.
        super.onDraw(canvas);
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColor(int color) {
        // Redraws only when the colour actually changes; postInvalidate can be called off the UI
        // thread.
        if (strokePaint != null && strokePaint.getColor() != color) {
            strokePaint.setColor(color);
            postInvalidate();
        }
    }
}
