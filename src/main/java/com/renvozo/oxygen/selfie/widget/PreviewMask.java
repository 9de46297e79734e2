/*
 * Covers the parts of the view that lie outside a centered, aspect-fitted image with a translucent
 * fill. setImageSize scales the source size to a given width and stores the result. onDraw then
 * paints a left and right band, and then a top and bottom band, around that centered rectangle.
 */
package com.renvozo.oxygen.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.oxygen.R;

public class PreviewMask extends View {

    private Paint maskPaint;
    private int imageWidth;
    private int imageHeight;

    public PreviewMask(Context context) {
        this(context, null);
    }

    public PreviewMask(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewMask(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreviewMask(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getContext().getResources().getColor(R.color.white_80));
    }

    public void setImageSize(int width, int origWidth, int origHeight) {
        // A zero source dimension would divide by zero below, so the call is ignored and the
        // previous size is kept.
        if (origWidth == 0 || origHeight == 0) {
            return;
        }

        imageWidth = width;
        // The height keeps the source aspect ratio. For example, width 1080 with a 3000 by 4000
        // source gives 1080 * 4000 / 3000 = 1440.
        imageHeight = (int) (width * origHeight * 1f / origWidth);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This is half of the unused width, one band per side. A 1080 wide view with a 900 wide
        // image gives 90 pixel bands. An image as wide as the view or wider gives zero or less,
        // and no side bands are drawn.
        float extraHorizontal = (getWidth() - imageWidth) / 2f;
        if (extraHorizontal > 0) {
            canvas.save();
            canvas.translate(0, 0);
            canvas.drawRect(0, 0, extraHorizontal, getHeight(), maskPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(getWidth() - extraHorizontal, 0);
            canvas.drawRect(0, 0, extraHorizontal, getHeight(), maskPaint);
            canvas.restore();
        }

        float extraVertical = (getHeight() - imageHeight) / 2f;
        if (extraVertical > 0) {
            // The top and bottom bands stop at the inner edges of the side bands. This keeps the
            // corners from being filled twice, which would make the translucent color darker
            // there.
            float w = extraHorizontal > 0 ? extraHorizontal : 0;
            canvas.save();
            canvas.translate(0, 0);
            canvas.drawRect(w, 0, getWidth() - w, extraVertical, maskPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(0, getHeight() - extraVertical);
            canvas.drawRect(w, 0, getWidth() - w, extraVertical, maskPaint);
            canvas.restore();
        }

    }
}
