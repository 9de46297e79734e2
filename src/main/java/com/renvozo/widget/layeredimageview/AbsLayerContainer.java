/*
 * An ImageView that copies its image, drawable, image matrix, size and layout bounds into a
 * LayerDispatcher, each after the super call. onDraw draws the layers after the image, so they
 * paint on top. Every touch event goes to LayerGestureDetector, which calls this view back through
 * TouchHandler. Each callback passes straight to the dispatcher and returns the dispatcher's
 * answer unchanged.
 */
package com.renvozo.widget.layeredimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that draws a stack of layers over its image and hands its size, image, image
 * matrix and touch gestures on to them through its {@link LayerDispatcher}.
 */
public abstract class AbsLayerContainer extends ImageView implements LayerGestureDetector.TouchHandler {

    /**
     * Field initialisers run only after ImageView's constructor, so this is still null during that
     * constructor.
     */
    private final LayerDispatcher layerManager = new LayerDispatcher();
    /**
     * getContext() already works here because the super constructor has stored the context. The
     * detector reports to this view.
     */
    private final LayerGestureDetector gestureDetector = new LayerGestureDetector(getContext(), this);

    public AbsLayerContainer(Context context) {
        super(context);
    }

    public AbsLayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsLayerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LayerDispatcher getLayerManager() {
        return layerManager;
    }

    public LayerGestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /** The image is editable while the view is enabled and shows one. */
    public boolean isEditable() {
        return isEnabled() && getDrawable() != null;
    }

    public int getImageWidth() {
        // Intrinsic sizes can be -1 for drawables that have none. With no drawable the size is 0.
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
    }

    public int getImageHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
    }

    /** The image matrix's MSCALE_X: view pixels per image pixel. */
    public float getCurrentScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // Equals the scale only without rotation or skew. A pure 2x scale gives 2.0, but a
        // 90-degree rotation gives 0.
        return values[Matrix.MSCALE_X];
    }

    /** Maps view points back into the image. */
    public Matrix getImageInvertMatrix() {
        Matrix invert = new Matrix();
        // When the matrix cannot be inverted, for example at scale 0, invert leaves the new matrix
        // as the identity.
        getImageMatrix().invert(invert);
        return invert;
    }

    /** The image's rectangle in the view's content area. */
    public RectF getImageBounds() {
        RectF bounds = new RectF(0, 0, getImageWidth(), getImageHeight());
        // For a 100x50 image, scale 2 and translation (10,20), the result is (10,20,210,120).
        getImageMatrix().mapRect(bounds);
        return bounds;
    }

    /** A touch point in the content area, where the image matrix places the image. */
    public PointF convertTouchPoint(float x, float y) {
        // ImageView applies the image matrix after shifting by the padding. With padding left 16
        // and top 8, the touch (100,50) becomes (84,42), which getImageInvertMatrix then maps into
        // the image.
        return new PointF(x - getPaddingLeft(), y - getPaddingTop());
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // ImageView's setImageBitmap itself goes through setImageDrawable, so the dispatcher gets
        // setDrawable before setBitmap.
        layerManager.setBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the fields exist.
        if (layerManager != null) {
            layerManager.setDrawable(drawable);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Only explicit calls reach the dispatcher. The getters above read getImageMatrix afresh
        // on each call.
        layerManager.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layerManager.setViewSize(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, even when changed is false. The bounds are in the parent's
        // coordinates.
        layerManager.setViewBounds(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Called after the image is drawn, so layers cover it.
        layerManager.drawLayers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so touches on this view do not fire click or
        // long-click listeners.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchDown(MotionEvent e) {
        // The dispatcher's return value goes back to the detector as it is. The callbacks below do
        // the same, except the void ones, which return nothing.
        return layerManager.onTouchDown(e);
    }

    @Override
    public boolean onTouchMove(MotionEvent e) {
        return layerManager.onTouchMove(e);
    }

    @Override
    public void onTouchUp(MotionEvent e) {
        layerManager.onTouchUp(e);
    }

    @Override
    public boolean onTouchCancel(MotionEvent e) {
        return layerManager.onTouchCancel(e);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return layerManager.onLongPress(e);
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        return layerManager.onSingleTap(e);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        layerManager.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEnd(MotionEvent e) {
        return layerManager.onDoubleTapEnd(e);
    }

    @Override
    public boolean onMultiTouch(MotionEvent e, MotionEvent e1, MotionEvent e2) {
        return layerManager.onMultiTouch(e, e1, e2);
    }

    @Override
    public boolean onScaleBegin(MotionEvent e, MotionEvent e1, float focusX, float focusY) {
        return layerManager.onScaleBegin(e, e1, focusX, focusY);
    }

    @Override
    public boolean onPinch(MotionEvent e, MotionEvent e1, float spanX, float spanY) {
        return layerManager.onPinch(e, e1, spanX, spanY);
    }

    @Override
    public boolean onScaleEnd(MotionEvent e, MotionEvent e1, float scaleFactor, float focusY) {
        return layerManager.onScaleEnd(e, e1, scaleFactor, focusY);
    }

    @Override
    public boolean onRotate(MotionEvent e, MotionEvent e1, float rotationDegrees, float span) {
        return layerManager.onRotate(e, e1, rotationDegrees, span);
    }

    @Override
    public boolean onTwoFingerMove(MotionEvent e, MotionEvent e1, float distX, float distY) {
        return layerManager.onTwoFingerMove(e, e1, distX, distY);
    }

    @Override
    public boolean onFling(MotionEvent e, MotionEvent e1, float velocityX, float velocityY) {
        return layerManager.onFling(e, e1, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return layerManager.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onPointerDrag(MotionEvent e, MotionEvent e1) {
        return layerManager.onPointerDrag(e, e1);
    }

    @Override
    public void onPointerEvent(MotionEvent e, MotionEvent e1) {
        layerManager.onPointerEvent(e, e1);
    }

    @Override
    public void onPointerPosition(PointF point, MotionEvent e) {
        layerManager.onPointerPosition(point, e);
    }

    @Override
    public boolean onGestureState(GestureState state) {
        return layerManager.onGestureState(state);
    }

    @Override
    public boolean onGestureStateEnd(GestureState state) {
        return layerManager.onGestureStateEnd(state);
    }

    @Override
    public void onLayerGesture(GestureState state) {
        layerManager.onLayerGesture(state);
    }
}
