/*
 * Draws the text's glyphs with a two-color diagonal gradient when enabled, and with the paint's
 * plain color otherwise. Callers set the colors with setGradientColors and turn the effect on or
 * off with setGradient. onDraw then puts a cached shader on the text paint before the normal text
 * drawing runs.
 */
package com.renvozo.oxygen.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class ColorGradientTextView extends android.support.v7.widget.AppCompatTextView {
    private boolean gradientEnabled = false;
    private float[] gradientPositions = new float[]{0f, 1f};
    /**
     * Both entries start at 0, so if the gradient is enabled before any colors are set, it paints
     * with color value 0 at both ends.
     */
    private int[] gradientColors = new int[2];
    private Shader gradientShader;

    public ColorGradientTextView(Context context) {
        this(context, null);
    }

    public ColorGradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGradientColors(int startColor, int endColor) {
        gradientColors[0] = startColor;
        gradientColors[1] = endColor;
        // Clearing the cached shader makes the next gradient draw build a new one from the updated
        // colors.
        gradientShader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gradientEnabled) {
            // The shader is created at the first gradient draw after the colors are set, from the size measured then.
            // A later resize does not rebuild it.
            if (gradientShader == null) {
                gradientShader = new LinearGradient(0, 0,
                        getMeasuredWidth(), getMeasuredHeight(),
                        gradientColors,
                        gradientPositions,
                        Shader.TileMode.CLAMP);
            }
            getPaint().setShader(gradientShader);
        } else {
            // The shader must be cleared here because the paint is reused between draws and would
            // otherwise keep the last gradient.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }

    /**
     * Does not call invalidate, so the change shows only on the next redraw.
     */
    public void setGradient(boolean enabled) {
        this.gradientEnabled = enabled;
    }
}
