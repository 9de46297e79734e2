/*
 * Image view that paints its bitmap into a rounded rectangle by filling the padded area with a
 * paint whose shader is the bitmap. onDraw skips the superclass drawing, so scale type and image
 * matrix are not applied: the shader draws the bitmap at its own pixel size from the view's
 * origin, and CLAMP repeats its edge pixels beyond that.
 */
package com.renvozo.myxj.album2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.renvozo.library.util.device.DeviceUtil;

public class RoundImageView extends AppCompatImageView {

    Paint paint = new Paint();
    /**
     * Corner radius in pixels, 2 dp by default.
     */
    int round;
    RectF bounds;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
        round = DeviceUtil.dipToPx(getContext(), 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap the paint has no shader, so the rectangle is filled black.
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = getWidth() - getPaddingRight();
        bounds.bottom = getHeight() - getPaddingBottom();
        canvas.drawRoundRect(bounds, round, round, paint);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap clears the shader.
        if (bm != null) {
            BitmapShader bitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
        } else {
            paint.setShader(null);
        }
    }

    /**
     * Does not invalidate, so the new radius is used on the next draw.
     */
    public void setRound(int round) {
        this.round = round;
    }
}
