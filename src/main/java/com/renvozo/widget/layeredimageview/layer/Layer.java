/*
 * Base class for one layer of a container: the container's dispatcher sets the view size, image,
 * matrix and touch events on it, and every hook does nothing or returns false by default. Several
 * entry points forward to a second hook, so a subclass can override at either level. onTouchUp
 * goes to onUp, the one-argument onSingleTap and onDoubleTap go to their longer forms,
 * onGestureState goes to onScale, onPointerEvent goes to onPointerUp, and onPointerPosition goes
 * to onTouchEnd. Overriding the outer method skips the inner one. Only the view size is stored;
 * the bitmap, drawable and matrix are only forwarded to their hooks.
 */
package com.renvozo.widget.layeredimageview.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureState;

/**
 * One layer of a layer container. The container's dispatcher hands it the view size, the image,
 * the image matrix and the touch gestures; each has a hook that does nothing until a layer
 * overrides it.
 */
public abstract class Layer<C extends AbsLayerContainer> {

    private final C container;
    /**
     * Starts true; nothing in this class reads it, so whether a disabled layer still gets calls
     * depends on the dispatcher.
     */
    private boolean enabled = true;
    private int viewWidth;
    private int viewHeight;

    public Layer(C container) {
        this.container = container;
    }

    public C getContainer() {
        return container;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void draw(Canvas canvas) {
    }

    /**
     * The old size is kept so onSizeChanged gets both; on the first call the old width and height
     * are 0.
     */
    public void setViewSize(int width, int height) {
        int oldWidth = viewWidth;
        int oldHeight = viewHeight;
        viewWidth = width;
        viewHeight = height;
        onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Neither stores the bounds nor calls a hook, so a subclass that needs them must override this
     * method.
     */
    public void setViewBounds(int left, int top, int right, int bottom) {
    }

    /**
     * The bitmap is not kept here; a layer that needs it later must keep it in onBitmapChanged.
     */
    public void setBitmap(Bitmap bitmap) {
        onBitmapChanged(bitmap);
    }

    public void setDrawable(Drawable drawable) {
        onDrawableChanged(drawable);
    }

    public void setImageMatrix(Matrix matrix) {
        onImageMatrixChanged(matrix);
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    }

    public void onBitmapChanged(Bitmap bitmap) {
    }

    public void onDrawableChanged(Drawable drawable) {
    }

    public void onImageMatrixChanged(Matrix matrix) {
    }

    /**
     * By default no layer claims horizontal scrolling in either direction.
     */
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    public boolean onTouchDown(MotionEvent e) {
        return false;
    }

    public boolean onTouchMove(MotionEvent e) {
        return false;
    }

    /**
     * onUp's result is dropped, since this method returns nothing.
     */
    public void onTouchUp(MotionEvent e) {
        onUp(e);
    }

    public boolean onUp(MotionEvent e) {
        return false;
    }

    public boolean onPointerUp(MotionEvent e) {
        return false;
    }

    public boolean onTouchCancel(MotionEvent e) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * Returns false even when the two-argument form handles the tap, so a layer that wants to
     * consume taps must override this one.
     */
    public boolean onSingleTap(MotionEvent e) {
        onSingleTap(e, e);
        return false;
    }

    public void onSingleTap(MotionEvent e, MotionEvent e1) {
    }

    public void onDoubleTap(MotionEvent e) {
        // The same event is passed in all three places.
        onDoubleTap(e, e, e);
    }

    public boolean onDoubleTap(MotionEvent e, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onDoubleTapEnd(MotionEvent e) {
        return false;
    }

    public boolean onMultiTouch(MotionEvent e, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onScaleBegin(MotionEvent e, MotionEvent e1, float focusX, float focusY) {
        // Passes a null state, so an override of onScaleBegin(GestureState) reached this way must
        // accept null.
        return onScaleBegin(null);
    }

    public boolean onScaleBegin(GestureState state) {
        return false;
    }

    public boolean onPinch(MotionEvent e, MotionEvent e1, float spanX, float spanY) {
        return false;
    }

    public boolean onScale(GestureState state) {
        return false;
    }

    public boolean onScaleEnd(MotionEvent e, MotionEvent e1, float scaleFactor, float focusY) {
        return false;
    }

    public boolean onRotate(MotionEvent e, MotionEvent e1, float rotationDegrees, float span) {
        return false;
    }

    public boolean onTwoFingerMove(MotionEvent e, MotionEvent e1, float distX, float distY) {
        return false;
    }

    public boolean onFling(MotionEvent e, MotionEvent e1, float velocityX, float velocityY) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onPointerDrag(MotionEvent e, MotionEvent e1) {
        return false;
    }

    public void onPointerEvent(MotionEvent e, MotionEvent e1) {
        // Forwards the second event, e1, not the first.
        onPointerUp(e1);
    }

    public void onPointerPosition(PointF point, MotionEvent e) {
        // The point is forwarded unchanged to onTouchEnd.
        onTouchEnd(point, e);
    }

    public void onTouchEnd(PointF point, MotionEvent e) {
    }

    public boolean onGestureState(GestureState state) {
        // onScale's answer becomes this method's result.
        return onScale(state);
    }

    public boolean onGestureStateEnd(GestureState state) {
        return false;
    }

    public void onLayerGesture(GestureState state) {
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }
}
