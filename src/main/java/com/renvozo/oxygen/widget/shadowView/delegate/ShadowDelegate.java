/*
 * Draws a rounded rectangle through a paint with a shadow layer for a host view, and holds every
 * shadow and background setting the host exposes. Settings come from the ShadowView styleable and
 * are read by initialize, which the base constructor calls before this class's constructor body
 * runs. onLayout sizes the rectangle from the host's bounds and onDraw paints it twice.
 * onAttachedToWindow stops the parent and grandparent from clipping the shadow. Setters that
 * affect the shadow push the new values into the paint straight away.
 */
package com.renvozo.oxygen.widget.shadowView.delegate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.R;

public class ShadowDelegate extends BaseShadowDelegate {
    /**
     * Black at alpha 0x14. Only its RGB channels reach the paint, since updateShadowLayer replaces
     * the alpha with shadowAlpha.
     */
    private static final int DEFAULT_SHADOW_COLOR = Color.argb(0x14, 0, 0, 0);

    /**
     * Null until initialize creates it; updateShadowLayer returns early while it is null.
     */
    private Paint paint;

    /**
     * These fields have no initializers because initialize sets them from inside the base
     * constructor, and a Java field initializer would run afterwards and overwrite them.
     */
    private float backgroundCornerRadius;
    private int backgroundColor;
    private float shadowAlpha;
    private int shadowBlur;
    private int shadowColor;
    private float shadowCornerRadius;
    private float shadowOffsetX;
    private float shadowOffsetY;

    /**
     * Held in the host's own coordinates. It stays all zero until onLayout runs with changed true.
     */
    private RectF shadowRect;
    /**
     * The shadow color with its alpha replaced. The blur and offset setters reuse it instead of
     * computing it again.
     */
    private int computedShadowColor;

    public ShadowDelegate(View view, @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(view, context, attrs, defStyleAttr, 0);
    }

    private ShadowDelegate(View view, @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(view, context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Turns off clipping on the parent and grandparent of the view so the shadow doesn't get cut.
     *
     * @param targetView the view which shadow will be displayed.
     */
    private void clipParentViews(View targetView) {
        // The grandparent check relies on instanceof being false for null, so a view with a parent
        // but no grandparent is handled.
        if (targetView != null && targetView.getParent() != null) {
            if (targetView.getParent() instanceof ViewGroup) {
                ((ViewGroup) targetView.getParent()).setClipChildren(false);
                ((ViewGroup) targetView.getParent()).setClipToPadding(false);
            }

            if (targetView.getParent().getParent() instanceof ViewGroup) {
                ((ViewGroup) targetView.getParent().getParent()).setClipChildren(false);
                ((ViewGroup) targetView.getParent().getParent()).setClipToPadding(false);
            }
        }
    }

    private void updateShadowLayer() {
        if (paint == null) return;

        // The alpha is shadowAlpha scaled to 0–255 and truncated, so 0.5 gives 127 and 1.0 gives
        // 255.
        computedShadowColor = Color.argb((int) (shadowAlpha * 255f),
                Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
        paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, computedShadowColor);
    }

    /**
     * See {@link ShadowView#initialize(Context, AttributeSet, int, int)}
     */
    @Override
    public void initialize(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Indices below refer to R.styleable.ShadowView
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShadowView, defStyleAttr, defStyleRes);
        // Blur defaults to 1px and is truncated to whole pixels.
        shadowBlur = (int) array.getDimension(3, 1f);
        shadowColor = array.getColor(4, DEFAULT_SHADOW_COLOR);
        // Cast to int first, so a 4.5px radius is stored as 4.
        shadowCornerRadius = (int) array.getDimension(5, 0f);
        shadowAlpha = array.getFloat(2, 1f);
        shadowOffsetX = array.getDimension(6, 0f);
        shadowOffsetY = array.getDimension(7, 0f);

        backgroundColor = array.getColor(0, Color.TRANSPARENT);
        backgroundCornerRadius = array.getDimension(1, 0f);

        // Recycled only after all values are read, since the array can't be used after this call.
        array.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowRect = new RectF();
        // Must follow creating the paint, or the early return in updateShadowLayer would leave the
        // paint without a shadow layer.
        updateShadowLayer();
    }

    /**
     * See {@link BaseShadowDelegate#onDraw(Canvas)}
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both passes use the same paint, so each carries the shadow layer. The first draws in
        // transparent color with the shadow corner radius, the second in the background color with
        // the background corner radius.
        if (shadowRect != null) {
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRoundRect(shadowRect, shadowCornerRadius, shadowCornerRadius, paint);

            paint.setColor(backgroundColor);
            canvas.drawRoundRect(shadowRect, backgroundCornerRadius, backgroundCornerRadius, paint);
        }
    }

    /**
     * See {@link BaseShadowDelegate#onLayout(boolean, int, int, int, int)}
     */
    @Override
    public void onLayout(boolean size, int left, int top, int right, int bottom) {
        // Rebuilt only when the size or position changed. With 6dp padding at density 3 (18px) and
        // a 300x200 host, the rectangle is left 18, top 0, right 282 and bottom 173.
        if (size) {
            float padding = DeviceUtil.dip2fpx(6f);
            shadowRect.left = padding;
            shadowRect.top = 0;
            shadowRect.right = right - left - padding;
            shadowRect.bottom = bottom - top - padding * 1.5f;
        }
    }

    /**
     * See {@link BaseShadowDelegate#onAttachedToWindow()}
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Done on attach because by then the view sits in a hierarchy with a parent.
        clipParentViews(getView());
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public float getBackgroundCornerRadius() {
        return backgroundCornerRadius;
    }

    @Override
    public float getShadowAlpha() {
        return shadowAlpha;
    }

    @Override
    public int getShadowBlur() {
        return shadowBlur;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public float getShadowCornerRadius() {
        return shadowCornerRadius;
    }

    @Override
    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    @Override
    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    @Override
    public void setBackgroundCornerRadius(float backgroundCornerRadius) {
        // Only stored; onDraw reads it on the next draw.
        this.backgroundCornerRadius = backgroundCornerRadius;
    }

    @Override
    public void setShadowAlpha(float shadowAlpha) {
        // Equal values are skipped, so the paint is updated only on a real change.
        if (this.shadowAlpha != shadowAlpha) {
            this.shadowAlpha = shadowAlpha;
            updateShadowLayer();
        }
    }

    @Override
    public void setShadowBlur(int shadowBlur) {
        if (this.shadowBlur != shadowBlur) {
            this.shadowBlur = shadowBlur;
            // Uses the cached computedShadowColor, so the color is not rebuilt.
            paint.setShadowLayer(this.shadowBlur, shadowOffsetX, shadowOffsetY, computedShadowColor);
        }
    }

    @Override
    public void setShadowColor(int shadowColor) {
        if (this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            updateShadowLayer();
        }
    }

    @Override
    public void setShadowCornerRadius(float shadowCornerRadius) {
        // Like the background radius, this value is read only by onDraw.
        this.shadowCornerRadius = shadowCornerRadius;
    }

    @Override
    public void setShadowOffsetX(float shadowOffsetX) {
        if (this.shadowOffsetX != shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
            paint.setShadowLayer(shadowBlur, this.shadowOffsetX, shadowOffsetY, computedShadowColor);
        }
    }

    @Override
    public void setShadowOffsetY(float shadowOffsetY) {
        if (this.shadowOffsetY != shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
            paint.setShadowLayer(shadowBlur, shadowOffsetX, this.shadowOffsetY, computedShadowColor);
        }
    }
}
