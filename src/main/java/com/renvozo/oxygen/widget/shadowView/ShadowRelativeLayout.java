/*
 * A RelativeLayout that draws a rounded background with a shadow under its children by handing all
 * shadow work to a ShadowDelegate. The delegate is built in the constructor and reads the style
 * attributes there. It draws before the layout's own draw, gets the layout bounds after each
 * layout pass and turns off clipping on parent views once attached. Every ShadowView getter and
 * setter forwards to the delegate's state.
 */
package com.renvozo.oxygen.widget.shadowView;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvozo.oxygen.widget.shadowView.delegate.BaseShadowDelegate;
import com.renvozo.oxygen.widget.shadowView.delegate.ShadowDelegate;
import com.renvozo.oxygen.widget.shadowView.delegate.ShadowView;

public class ShadowRelativeLayout extends RelativeLayout implements ShadowView {
    /**
     * Created in the three-argument constructor, which the other two chain to, so it is set once
     * construction finishes.
     */
    private BaseShadowDelegate delegate;

    public ShadowRelativeLayout(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate's constructor gives this layout a transparent background when none is set,
        // then reads the ShadowView attributes.
        this.delegate = new ShadowDelegate(this, context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Re-reads the attributes and replaces the delegate's paint and rectangle, so values set
        // earlier through the setters are overwritten.
        this.delegate.initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        // Shadow layers on a Paint need software rendering.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Drawn before super.draw, so the shadow and rounded background sit below this view's own
        // background and children. Because the layer type is set on every draw, it replaces any
        // other layer type given to this view.
        this.delegate.onDraw(canvas);

        super.draw(canvas);
    }

    @Override
    public int getBackgroundColor() {
        // The getters return the delegate's stored values. No setter exists for the background
        // color, so it comes only from attributes.
        return this.delegate.getBackgroundColor();
    }

    @Override
    public float getBackgroundCornerRadius() {
        return this.delegate.getBackgroundCornerRadius();
    }

    @Override
    public float getShadowAlpha() {
        return this.delegate.getShadowAlpha();
    }

    @Override
    public int getShadowBlur() {
        return this.delegate.getShadowBlur();
    }

    @Override
    public int getShadowColor() {
        return this.delegate.getShadowColor();
    }

    @Override
    public float getShadowCornerRadius() {
        return this.delegate.getShadowCornerRadius();
    }

    @Override
    public float getShadowOffsetX() {
        return this.delegate.getShadowOffsetX();
    }

    @Override
    public float getShadowOffsetY() {
        return this.delegate.getShadowOffsetY();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super so the view already has a parent whose clipping the delegate can turn
        // off.
        this.delegate.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super with the new bounds. The delegate rebuilds its shadow rectangle only
        // when changed is true.
        this.delegate.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setBackgroundCornerRadius(float backgroundCornerRadius) {
        // The setters only update delegate state; new values take effect the next time the view
        // draws.
        this.delegate.setBackgroundCornerRadius(backgroundCornerRadius);
    }

    @Override
    public void setShadowAlpha(float shadowAlpha) {
        this.delegate.setShadowAlpha(shadowAlpha);
    }

    @Override
    public void setShadowBlur(int shadowBlur) {
        this.delegate.setShadowBlur(shadowBlur);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        this.delegate.setShadowColor(shadowColor);
    }

    @Override
    public void setShadowCornerRadius(float shadowCornerRadius) {
        this.delegate.setShadowCornerRadius(shadowCornerRadius);
    }

    @Override
    public void setShadowOffsetX(float shadowOffsetX) {
        this.delegate.setShadowOffsetX(shadowOffsetX);
    }

    @Override
    public void setShadowOffsetY(float shadowOffsetY) {
        this.delegate.setShadowOffsetY(shadowOffsetY);
    }
}
