/*
 * Fits an image into its container with a centred uniform scale, then pans and zooms it by editing
 * one Matrix that is pushed to the container through setImageMatrix. Enum settings choose which
 * zoom action a single tap, double tap or long press runs, and whether drags and pinches move the
 * image; drags and pinches past the edges or the scale range are damped by overscrollFactor.
 * Programmatic zooms and the snap back after a gesture both go through scaleAndClamp, which
 * records a pending scale change and translation. A 0-to-1 ValueAnimator then interpolates those
 * from the matrix as it stood at animation start. currentScale is relative to the fitted scale, so
 * 1 means fitted, and onImageMatrixChanged recomputes it from every matrix reported back.
 */
package com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureState;
import com.renvozo.widget.layeredimageview.layer.Layer;

/**
 * Layer that provides image transformation support based on {@link android.graphics.Matrix}.
 */
public class ImageMatrixLayer extends Layer<AbsLayerContainer> implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.ImageMatrixLayer";
    private boolean fixedViewport = false;
    private ImageMatrixLayer.SingleTapActionEnum singleTapAction;
    private ImageMatrixLayer.DoubleTapActionEnum doubleTapAction;
    private ImageMatrixLayer.LongPressActionEnum longPressAction;
    private ImageMatrixLayer.ScrollActionEnum scrollAction;
    private ImageMatrixLayer.PinchActionEnum pinchAction;
    /**
     * maxScale and minScale are relative to the fitted scale, so the defaults 3 and 0.5 allow
     * three times down to half the fitted size.
     */
    private float maxScale;
    private float minScale;
    private float zoomInFactor;
    private float zoomOutFactor;
    /**
     * Divisor that damps drags and pinches once the image is past its edges or scale range;
     * setOverscrollFactor keeps it within 1 to 5.
     */
    private int overscrollFactor;
    /**
     * Runs a fraction from 0 to 1 that onAnimationUpdate turns into part of the pending scale and
     * translation; every zoom entry point and gesture step does nothing while it runs.
     */
    @NonNull
    private ValueAnimator animator;
    /**
     * Area the image is kept inside and centred in; onSizeChanged sets it to the container size.
     */
    @NonNull
    private RectF viewRect;
    @NonNull
    private Matrix imageMatrix;
    @NonNull
    private Matrix scratchMatrix;
    /**
     * Matrix the running animation starts from; scaleAndClamp also uses it as scratch to project
     * the target, and onAnimationStart reloads it from imageMatrix.
     */
    @NonNull
    private Matrix startMatrix;
    /**
     * Image rectangle as placed by the last fit, while imageBounds follows every later matrix
     * change.
     */
    @NonNull
    private RectF imageRect;
    @NonNull
    private RectF imageBounds;
    /**
     * Scale at which the whole image fits the view; dividing the matrix x scale by it gives
     * currentScale.
     */
    private float fitScale;
    private float currentScale;
    private int imageWidth;
    private int imageHeight;
    /**
     * Point that zooms scale around, read from the gesture detector's focus before each zoom.
     */
    private float pivotX;
    private float pivotY;
    /**
     * Translation the next animation reaches in full at fraction 1; pendingScaleDelta holds the
     * scale change minus one. onAnimationEnd clears all three.
     */
    private float pendingDx;
    private float pendingDy;
    private float pendingScaleDelta;
    private boolean animating;
    private boolean restoreRequested;
    private boolean resetRequested;
    private boolean sizeChanged;
    /**
     * Set by each pinch or drag step and consumed by onUp, onPointerUp or onTouchEnd, which then
     * snap the image back once per gesture.
     */
    private boolean needsBoundsCheck;
    private ImageMatrixLayer.OnMatrixChangeListener matrixListener;
    private ImageMatrixLayer.OnRestoreListener scaleListener;
    private ImageMatrixLayer.OnResetListener resetListener;
    /**
     * Becomes true only at the end of the constructor, and fitImageToView does nothing until then.
     */
    private boolean ready;

    public ImageMatrixLayer(AbsLayerContainer container, OnMatrixChangeListener matrixListener) {
        this(container, matrixListener, (OnRestoreListener) null, (OnResetListener) null);
    }

    public ImageMatrixLayer(AbsLayerContainer container, ImageMatrixLayer.OnMatrixChangeListener matrixListener, ImageMatrixLayer.OnRestoreListener scaleListener, ImageMatrixLayer.OnResetListener resetListener) {
        super(container);
        this.singleTapAction = ImageMatrixLayer.SingleTapActionEnum.NONE;
        this.doubleTapAction = ImageMatrixLayer.DoubleTapActionEnum.NONE;
        this.longPressAction = ImageMatrixLayer.LongPressActionEnum.NONE;
        this.scrollAction = ImageMatrixLayer.ScrollActionEnum.NONE;
        this.pinchAction = ImageMatrixLayer.PinchActionEnum.NONE;
        this.maxScale = 3.0F;
        this.minScale = 0.5F;
        this.zoomInFactor = 1.1F;
        this.zoomOutFactor = 0.9F;
        this.overscrollFactor = 3;
        this.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.viewRect = new RectF();
        this.imageMatrix = new Matrix();
        this.scratchMatrix = new Matrix();
        this.startMatrix = new Matrix();
        this.imageRect = new RectF();
        this.imageBounds = new RectF();
        this.matrixListener = matrixListener;
        this.scaleListener = scaleListener;
        this.resetListener = resetListener;
        // With the MATRIX scale type, the container draws the image using the matrix passed to
        // setImageMatrix instead of fitting it itself.
        this.getContainer().setScaleType(ImageView.ScaleType.MATRIX);
        // Start, end and per-frame callbacks all come back to this layer and drive every animated
        // zoom and snap.
        this.animator.addListener(this);
        this.animator.addUpdateListener(this);
        this.animator.setRepeatMode(ValueAnimator.RESTART);
        this.setAnimationDuration(250);
        this.ready = true;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.animator.setInterpolator(interpolator);
    }

    public void setAnimationDuration(int duration) {
        // Negative durations are treated as 0.
        if (duration < 0) {
            duration = 0;
        }

        this.animator.setDuration((long) duration);
    }

    public boolean isOriginalScale() {
        // A tolerance of 1e-6 is used because currentScale comes from float division, so a fitted
        // image reads as roughly 1 rather than exactly 1.
        return Math.abs(this.currentScale - 1.0F) < 1.0E-6F;
    }

    public void setSingleTapAction(ImageMatrixLayer.SingleTapActionEnum action) {
        this.singleTapAction = action;
    }

    public void setDoubleTapAction(ImageMatrixLayer.DoubleTapActionEnum action) {
        this.doubleTapAction = action;
    }

    public void setLongPressAction(ImageMatrixLayer.LongPressActionEnum action) {
        this.longPressAction = action;
    }

    public void setScrollAction(ImageMatrixLayer.ScrollActionEnum action) {
        this.scrollAction = action;
    }

    public void setPinchAction(ImageMatrixLayer.PinchActionEnum action) {
        this.pinchAction = action;
    }

    public void setMaxScale(float maxScale) {
        // Values below 1 become 1, so the fitted size always lies within the range.
        this.maxScale = maxScale < 1.0F ? 1.0F : maxScale;
    }

    public void setMinScale(float minScale) {
        // Only values in (0, 1] are kept; anything else, such as 0 or 1.5, becomes 1.
        this.minScale = !(minScale <= 1.0F) || !(minScale > 0.0F) ? 1.0F : minScale;
    }

    public void setZoomInFactor(float zoomInFactor) {
        // A factor of 1 makes zoomInStep do nothing, because it acts only on steps above 1.
        this.zoomInFactor = zoomInFactor < 1.0F ? 1.0F : zoomInFactor;
    }

    public void setZoomOutFactor(float zoomOutFactor) {
        // Same rule as setMinScale; the fallback of 1 makes zoomOutStep do nothing, because it
        // needs a step below 1.
        this.zoomOutFactor = !(zoomOutFactor <= 1.0F) || !(zoomOutFactor > 0.0F) ? 1.0F : zoomOutFactor;
    }

    public void setOverscrollFactor(int factor) {
        // Out-of-range factors are clamped, so 0 becomes 1 and 8 becomes 5.
        if (factor < 1) {
            factor = 1;
        } else if (factor > 5) {
            factor = 5;
        }

        this.overscrollFactor = factor;
    }

    public void setScaleListener(ImageMatrixLayer.OnRestoreListener listener) {
        this.scaleListener = listener;
    }

    public void toggleMaxScale() {
        // At the fitted scale this zooms to maxScale; at any other scale it animates back to the
        // fit.
        if (this.isOriginalScale()) {
            this.zoomToMaxScale();
        } else {
            this.restoreScale();
        }

    }

    public void toggleMinScale() {
        if (this.isOriginalScale()) {
            this.zoomToMinScale();
        } else {
            this.restoreScale();
        }

    }

    public void zoomToMinScale() {
        if (!this.animator.isRunning()) {
            // Ratio that takes the current scale to minScale; for example currentScale 2 and
            // minScale 0.5 give 0.25.
            float scale = this.minScale / this.currentScale;
            this.pivotX = this.getContainer().getGestureDetector().getFocusX();
            this.pivotY = this.getContainer().getGestureDetector().getFocusY();
            // The focus offsets are zero, so any recentring or edge correction comes from
            // scaleAndClamp itself; the animation starts whatever it returns.
            this.scaleAndClamp(0.0F, 0.0F, scale, false);
            this.animator.start();
        }
    }

    public void zoomToMaxScale() {
        if (!this.animator.isRunning()) {
            float scale = this.maxScale / this.currentScale;
            this.pivotX = this.getContainer().getGestureDetector().getFocusX();
            this.pivotY = this.getContainer().getGestureDetector().getFocusY();
            this.scaleAndClamp(0.0F, 0.0F, scale, false);
            this.animator.start();
        }
    }

    public void zoomInStep(float step) {
        // Only steps above 1 are accepted; scaleAndClamp limits the result, so a step of 2 at
        // currentScale 2 with maxScale 3 becomes 1.5.
        if (!this.animator.isRunning() && step > 1.0F) {
            this.pivotX = this.getContainer().getGestureDetector().getFocusX();
            this.pivotY = this.getContainer().getGestureDetector().getFocusY();
            this.scaleAndClamp(0.0F, 0.0F, step, false);
            this.animator.start();
        }
    }

    public void zoomOutStep(float step) {
        if (!this.animator.isRunning() && step < 1.0F) {
            this.pivotX = this.getContainer().getGestureDetector().getFocusX();
            this.pivotY = this.getContainer().getGestureDetector().getFocusY();
            this.scaleAndClamp(0.0F, 0.0F, step, false);
            this.animator.start();
        }
    }

    public void restoreScale() {
        if (!this.animator.isRunning()) {
            // The inverse of the current scale, for example 0.5 when currentScale is 2, returns to
            // the fitted size; restore=true makes scaleAndClamp centre the image instead of
            // clamping its edges.
            float scale = 1.0F / this.currentScale;
            this.pivotX = this.getContainer().getGestureDetector().getFocusX();
            this.pivotY = this.getContainer().getGestureDetector().getFocusY();
            this.scaleAndClamp(0.0F, 0.0F, scale, true);
            // Makes onAnimationEnd notify the OnRestoreListener when this animation finishes.
            this.restoreRequested = true;
            this.animator.start();
        }
    }

    // Scaling beyond the min/max range is damped by the overscroll factor.
    private void applyPinchScale(float scale) {
        if (!this.animator.isRunning()) {
            // The test uses currentScale before this step, so the step that first crosses a limit
            // is not damped and only later ones are.
            boolean outOfRangeBefore = this.currentScale < this.minScale || this.currentScale > this.maxScale;
            this.pivotX = this.getContainer().getGestureDetector().getFocusX();
            this.pivotY = this.getContainer().getGestureDetector().getFocusY();
            if (outOfRangeBefore) {
                // Pulls the factor toward 1: with overscrollFactor 3, a pinch factor of 1.3
                // becomes 1.1 and 0.7 becomes 0.9.
                scale = (scale - 1.0F) / (float) this.overscrollFactor + 1.0F;
            }

            // Applied at once, with no animation or clamping; the snap back waits until the
            // gesture ends.
            this.imageMatrix.postScale(scale, scale, this.pivotX, this.pivotY);
            this.getContainer().setImageMatrix(this.imageMatrix);
            if (this.matrixListener != null) {
                this.matrixListener.onMatrixChanged(this, this.imageMatrix);
                this.matrixListener.onScaled(this, scale, false);
            }

            this.needsBoundsCheck = true;
        }
    }

    // Dragging past the viewport edges is damped by the overscroll factor.
    private void translateByOverscroll(float dx, float dy) {
        if (!this.animator.isRunning()) {
            // An axis counts as overscrolled when the image is smaller than the view on it, or
            // when an edge has moved inside the view.
            boolean overscrollX = this.imageBounds.width() < this.viewRect.width() || this.imageBounds.left > this.viewRect.left || this.imageBounds.right < this.viewRect.right;
            boolean overscrollY = this.imageBounds.height() < this.viewRect.height() || this.imageBounds.top > this.viewRect.top || this.imageBounds.bottom < this.viewRect.bottom;
            if (overscrollX) {
                // With factor 3, a 30-pixel drag on an overscrolled axis moves the image 10
                // pixels.
                dx /= (float) this.overscrollFactor;
            }

            if (overscrollY) {
                dy /= (float) this.overscrollFactor;
            }

            this.imageMatrix.postTranslate(dx, dy);
            this.getContainer().setImageMatrix(this.imageMatrix);
            if (this.matrixListener != null) {
                this.matrixListener.onMatrixChanged(this, this.imageMatrix);
                this.matrixListener.onTranslated(this, dx, dy, false);
            }

            this.needsBoundsCheck = true;
        }
    }

    /**
     * Clamps the scale into [minScale, maxScale] and computes the translation that keeps the image
     * inside the viewport (or centers it when restoring). Returns whether an animation is needed.
     */
    private boolean scaleAndClamp(float focusX, float focusY, float scaleDelta, boolean restore) {
        boolean snap = false;
        if (!this.hasImageSize()) {
            return false;
        }
        // Out-of-range results are snapped to the limit: with currentScale 1, maxScale 3 and
        // scaleDelta 4, scaleDelta becomes 3, snap is true and pendingScaleDelta ends up 2.
        float newScale = this.currentScale * scaleDelta;
        if (newScale < this.minScale) {
            scaleDelta = this.minScale / this.currentScale;
            snap = true;
        } else if (newScale > this.maxScale) {
            scaleDelta = this.maxScale / this.currentScale;
            snap = true;
        }
        // Stored minus one so that onAnimationUpdate can ramp up from 1 by multiplying it by the
        // fraction.
        this.pendingScaleDelta = scaleDelta - 1.0F;
        this.pendingDx = focusX;
        this.pendingDy = focusY;
        RectF bounds = new RectF();
        bounds.set(0.0F, 0.0F, (float) this.imageWidth, (float) this.imageHeight);
        // Projects the image through the matrix the animation would end on; startMatrix serves as
        // scratch here, and onAnimationStart reloads it before any frame.
        this.startMatrix.set(this.imageMatrix);
        this.startMatrix.postScale(scaleDelta, scaleDelta, this.pivotX, this.pivotY);
        this.startMatrix.postTranslate(focusX, focusY);
        this.startMatrix.mapRect(bounds);
        if (!restore) {
            // The image fits on both axes, so it is centred on both, and an animation is needed
            // only if it is off-centre.
            if (bounds.width() <= this.viewRect.width() && bounds.height() <= this.viewRect.height()) {
                if (bounds.centerX() != this.viewRect.centerX() || bounds.centerY() != this.viewRect.centerY()) {
                    this.pendingDx = focusX + (this.viewRect.centerX() - bounds.centerX());
                    this.pendingDy = focusY + (this.viewRect.centerY() - bounds.centerY());
                    return true;
                }
            } else if (bounds.width() <= this.viewRect.width() && bounds.height() > this.viewRect.height()) {
                if (bounds.centerX() != this.viewRect.centerX()) {
                    this.pendingDx = focusX + (this.viewRect.centerX() - bounds.centerX());
                    snap = true;
                }

                if (bounds.top > this.viewRect.top) {
                    this.pendingDy = focusY + (this.viewRect.top - bounds.top);
                    return true;
                }

                if (bounds.bottom < this.viewRect.bottom) {
                    this.pendingDy = focusY + (this.viewRect.bottom - bounds.bottom);
                    return true;
                }
            } else if (bounds.width() > this.viewRect.width() && bounds.height() <= this.viewRect.height()) {
                if (bounds.centerY() != this.viewRect.centerY()) {
                    this.pendingDy = focusY + (this.viewRect.centerY() - bounds.centerY());
                    snap = true;
                }

                if (bounds.left > this.viewRect.left) {
                    this.pendingDx = focusX + (this.viewRect.left - bounds.left);
                    return true;
                }

                if (bounds.right < this.viewRect.right) {
                    this.pendingDx = focusX + (this.viewRect.right - bounds.right);
                    return true;
                }
            } else if (bounds.width() > this.viewRect.width() && bounds.height() > this.viewRect.height()) {
                if (bounds.left > this.viewRect.left) {
                    this.pendingDx = focusX + (this.viewRect.left - bounds.left);
                    snap = true;
                } else if (bounds.right < this.viewRect.right) {
                    this.pendingDx = focusX + (this.viewRect.right - bounds.right);
                    snap = true;
                }

                if (bounds.top > this.viewRect.top) {
                    this.pendingDy = focusY + (this.viewRect.top - bounds.top);
                    return true;
                }

                if (bounds.bottom < this.viewRect.bottom) {
                    this.pendingDy = focusY + (this.viewRect.bottom - bounds.bottom);
                    return true;
                }
            }
        } else {
            // Restoring always centres the image: if the projected centre lies 300 pixels left of
            // the view centre, pendingDx becomes +300.
            this.pendingDx = focusX + (this.viewRect.centerX() - bounds.centerX());
            this.pendingDy = focusY + (this.viewRect.centerY() - bounds.centerY());
        }
        // True when the scale was clamped or an edge or centre correction was recorded.
        return snap;
    }

    private void setImageSize(int width, int height) {
        // Non-positive and unchanged sizes are ignored, so sizeChanged marks only a real change.
        if (width > 0 && height > 0 && (width != this.imageWidth || height != this.imageHeight)) {
            this.imageWidth = width;
            this.imageHeight = height;
            this.sizeChanged = true;
        }
    }

    protected boolean hasImageSize() {
        return this.imageHeight > 0 && this.imageWidth > 0;
    }

    private void updateScaleFromMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // For a matrix built only from scales and translations, as every one built here is,
        // values[0] is the x scale; an x scale of 1.08 with fitScale 0.54 gives currentScale 2.
        this.currentScale = values[0] / this.fitScale;
    }

    private void updateImageBounds(Matrix matrix) {
        if (this.hasImageSize()) {
            this.imageBounds.set(0.0F, 0.0F, (float) this.imageWidth, (float) this.imageHeight);
            // The raw image rectangle is mapped through the matrix; drag damping and
            // canScrollHorizontally read the result.
            matrix.mapRect(this.imageBounds);
            if (this.matrixListener != null) {
                this.matrixListener.onBoundsChanged(this, this.imageBounds);
            }
        }
    }

    private void snapToBounds() {
        // A scale delta of 1 with no focus offset only tests whether the current matrix breaks the
        // bounds rules, and the animation runs only if a correction was recorded.
        if (this.scaleAndClamp(0.0F, 0.0F, 1.0F, false)) {
            this.animator.start();
        }
    }

    protected float computeFitScale(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        float viewAspect = (float) viewWidth / (float) viewHeight;
        float imageAspect = (float) imageWidth / (float) imageHeight;
        // The limiting axis decides the scale: a 1080x1920 view with a 2000x1000 image has aspects
        // 0.5625 and 2, so the scale is 1080/2000 = 0.54, and the image is 540 tall and offset
        // (1920-540)/2 = 690 down.
        return viewAspect < imageAspect ? (float) viewWidth / (float) imageWidth : (float) viewHeight / (float) imageHeight;
    }

    private void fitImageToView(boolean force, int viewWidth, int viewHeight) {
        if (this.ready && (this.sizeChanged || force)) {
            this.sizeChanged = false;
            int imageWidth = this.imageWidth;
            int imageHeight = this.imageHeight;
            this.fitScale = this.computeFitScale(viewWidth, viewHeight, imageWidth, imageHeight);
            float scaledWidth = (float) imageWidth * this.fitScale;
            float scaledHeight = (float) imageHeight * this.fitScale;
            // setScale replaces the matrix, which discards any earlier pan and zoom.
            this.imageMatrix.setScale(this.fitScale, this.fitScale);
            this.imageMatrix.postTranslate(((float) viewWidth - scaledWidth) / 2.0F, ((float) viewHeight - scaledHeight) / 2.0F);
            this.getContainer().setImageMatrix(this.imageMatrix);
            if (this.matrixListener != null) {
                this.matrixListener.onMatrixChanged(this, this.imageMatrix);
            }

            this.imageRect.set(0.0F, 0.0F, (float) imageWidth, (float) imageHeight);
            this.imageBounds.set(0.0F, 0.0F, (float) imageWidth, (float) imageHeight);
            this.imageMatrix.mapRect(this.imageRect);
            this.imageMatrix.mapRect(this.imageBounds);
            // After a fit the image is at the fitted scale, which is scale 1 by definition.
            this.currentScale = 1.0F;
            if (this.matrixListener != null) {
                this.matrixListener.onMatrixScaled(this, this.imageMatrix, this.fitScale);
            }

            if (this.fixedViewport) {
                this.viewRect.set(this.imageRect);
            }

        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // viewRect follows the container size unless fixedViewport is set, in which case
        // fitImageToView sets it to the fitted image rectangle.
        if (!this.fixedViewport) {
            this.viewRect.set(0.0F, 0.0F, (float) width, (float) height);
        }

        Drawable drawable = this.getContainer().getDrawable();
        if (drawable != null) {
            this.setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The fit is forced because the view size changed, even when the image size did not.
            this.fitImageToView(true, width, height);
        }

    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        if (bitmap != null) {
            this.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            this.fitImageToView(true, this.getContainer().getWidth(), this.getContainer().getHeight());
        }

    }

    @Override
    public void onDrawableChanged(Drawable drawable) {
        if (drawable != null) {
            this.setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Not forced, so a new drawable with the same intrinsic size keeps the current pan and
            // zoom.
            this.fitImageToView(false, this.getContainer().getWidth(), this.getContainer().getHeight());
        }

    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A positive direction asks whether the image extends past the container's right edge, and
        // a negative one whether its left edge is off-screen; direction 0 returns true.
        return (direction <= 0 || !(this.imageBounds.right <= (float) this.getContainer().getWidth())) && (direction >= 0 || this.imageBounds.left < 0.0F);
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        if (!this.isEnabled()) {
            return false;
        }

        // The ordinals follow declaration order: 1 needs exactly one pointer, 2 needs two or more,
        // and 3 accepts any count. NONE and a wrong pointer count still return true, so the event
        // is consumed without any move.
        switch (this.scrollAction.ordinal()) {
            case 1:
                if (move.getPointerCount() != 1) {
                    return true;
                }
                break;
            case 2:
                if (move.getPointerCount() <= 1) {
                    return true;
                }
                break;
            case 3:
                break;
            default:
                return true;
        }

        // The scroll distances are negated so that the image moves with the finger.
        this.translateByOverscroll(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onScaleBegin(GestureState gestureState) {
        return this.isEnabled();
    }

    @Override
    public boolean onScale(GestureState gestureState) {
        if (!this.isEnabled()) {
            return false;
        }
        switch (this.pinchAction.ordinal()) {
            // Only ordinal 1 (SCALE) applies the pinch and then falls through to return true; NONE
            // returns true without scaling.
            case 1:
                this.applyPinchScale(gestureState.getScaleFactor());
            default:
                return true;
        }
    }

    @Override
    public boolean onUp(MotionEvent e) {
        if (!this.isEnabled()) {
            return false;
        }
        // The check is skipped while an animation runs, which leaves the flag set for a later up
        // event.
        if (this.needsBoundsCheck && !this.animator.isRunning()) {
            this.needsBoundsCheck = false;
            this.snapToBounds();
        }
        return true;
    }

    @Override
    public boolean onPointerUp(MotionEvent e) {
        if (!this.isEnabled()) {
            return false;
        }
        if (this.needsBoundsCheck && !this.animator.isRunning()) {
            this.needsBoundsCheck = false;
            this.snapToBounds();

        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The ordinals follow declaration order: 1 zooms to max, 2 to min, 3 and 4 step by the
        // zoom factors, 5 restores, and 6 and 7 toggle; NONE does nothing. This runs regardless of
        // isEnabled, unlike onDoubleTap.
        switch (this.longPressAction.ordinal()) {
            case 1:
                this.zoomToMaxScale();
                break;
            case 2:
                this.zoomToMinScale();
                break;
            case 3:
                this.zoomInStep(this.zoomInFactor);
                break;
            case 4:
                this.zoomOutStep(this.zoomOutFactor);
                break;
            case 5:
                this.restoreScale();
                break;
            case 6:
                this.toggleMaxScale();
                break;
            case 7:
                this.toggleMinScale();
        }

    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MotionEvent e1, MotionEvent e2) {
        if (!this.isEnabled()) {
            return false;
        }
        switch (this.doubleTapAction.ordinal()) {
            case 1:
                this.zoomToMaxScale();
                break;
            case 2:
                this.zoomToMinScale();
                break;
            case 3:
                this.zoomInStep(this.zoomInFactor);
                break;
            case 4:
                this.zoomOutStep(this.zoomOutFactor);
                break;
            case 5:
                this.restoreScale();
                break;
            case 6:
                this.toggleMaxScale();
                break;
            case 7:
                this.toggleMinScale();
        }

        return true;
    }

    @Override
    public void onTouchEnd(PointF point, MotionEvent event) {
        if (
                isEnabled() && this.needsBoundsCheck && !this.animator.isRunning()) {
            this.needsBoundsCheck = false;
            this.snapToBounds();
        }
    }

    @Override
    public void onImageMatrixChanged(Matrix matrix) {
        // Keeps imageBounds and currentScale in step with each matrix the container reports,
        // including those set during animation frames.
        this.updateImageBounds(matrix);
        this.updateScaleFromMatrix(matrix);
    }

    @Override
    public void onSingleTap(MotionEvent e, MotionEvent e1) {
        // Same dispatch as onLongPress, and likewise not gated by isEnabled.
        switch (this.singleTapAction.ordinal()) {
            case 1:
                this.zoomToMaxScale();
                break;
            case 2:
                this.zoomToMinScale();
                break;
            case 3:
                this.zoomInStep(this.zoomInFactor);
                break;
            case 4:
                this.zoomOutStep(this.zoomOutFactor);
                break;
            case 5:
                this.restoreScale();
                break;
            case 6:
                this.toggleMaxScale();
                break;
            case 7:
                this.toggleMinScale();
        }

    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // This overwrites the projection scaleAndClamp left in startMatrix, so frames interpolate
        // from the matrix as it is when the animation starts.
        this.startMatrix.set(this.imageMatrix);
        this.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clears the request so the next zoom starts from zero deltas, and fires the restore and
        // reset listeners at most once per animation.
        this.pendingDx = 0.0F;
        this.pendingDy = 0.0F;
        this.pendingScaleDelta = 0.0F;
        this.animating = false;
        if (this.restoreRequested && this.scaleListener != null) {
            this.scaleListener.onRestored(this);
        }

        this.restoreRequested = false;
        if (this.resetRequested && this.resetListener != null) {
            this.resetListener.onReset(this);
        }

        this.resetRequested = false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (this.animating) {
            float progress = animator.getAnimatedFraction();
            // The scale ramps linearly from 1: a pendingScaleDelta of 1, which doubles the size,
            // gives 1.5 at fraction 0.5.
            float scale = 1.0F + this.pendingScaleDelta * progress;
            float dx = this.pendingDx * progress;
            float dy = this.pendingDy * progress;
            this.imageMatrix.set(this.startMatrix);
            // Translating first and then scaling about the pivot shifted by the same dx, dy gives
            // the same result as scaling about the pivot and then translating, which is what
            // scaleAndClamp projected, so the last frame lands on the checked target.
            this.imageMatrix.postTranslate(dx, dy);
            this.imageMatrix.postScale(scale, scale, this.pivotX + dx, this.pivotY + dy);
            this.getContainer().setImageMatrix(this.imageMatrix);
            if (this.matrixListener != null) {
                this.matrixListener.onMatrixChanged(this, this.imageMatrix);
                if (dx != 0.0F || dy != 0.0F) {
                    this.matrixListener.onTranslated(this, dx, dy, true);
                }

                if (scale != 1.0F) {
                    this.matrixListener.onScaled(this, scale, true);
                }
            }

        }
    }

    public interface OnResetListener {
        void onReset(@NonNull ImageMatrixLayer layer);
    }

    public interface OnRestoreListener {
        void onRestored(@NonNull ImageMatrixLayer layer);
    }

    /**
     * The animated flag is true for calls from animation frames and false for direct pinch or drag
     * steps; onMatrixScaled fires only after a fit, with the fit scale.
     */
    public interface OnMatrixChangeListener {
        void onTranslated(@NonNull ImageMatrixLayer layer, float dx, float dy, boolean animated);

        void onScaled(@NonNull ImageMatrixLayer layer, float scale, boolean animated);

        void onMatrixChanged(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix);

        void onMatrixScaled(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix, float fitScale);

        void onBoundsChanged(@NonNull ImageMatrixLayer layer, @NonNull RectF bounds);
    }


    /**
     * The action switches dispatch on ordinal(), which matches the numbers given here only while
     * the constants stay in this order.
     */
    public enum LongPressActionEnum {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5),
        SCALE_MAX_OR_RESTORE(6),
        SCALE_MIN_OR_RESTORE(7);

        private int mAction;

        LongPressActionEnum(int action) {
            mAction = action;
        }

        public int value() {
            return mAction;
        }

        /**
         * Maps a stored code back to its constant; unknown codes become NONE.
         */
        public static LongPressActionEnum valueOf(int action) {
            switch (action) {
                case 6:
                    return SCALE_MAX_OR_RESTORE;
                case 7:
                    return SCALE_MIN_OR_RESTORE;
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
                default:
                    return NONE;
            }
        }
    }

    public enum DoubleTapActionEnum {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5),
        SCALE_MAX_OR_RESTORE(6),
        SCALE_MIN_OR_RESTORE(7);

        private int mAction;

        DoubleTapActionEnum(int action) {
            mAction = action;
        }

        public int value() {
            return mAction;
        }

        /**
         * Unknown codes become NONE.
         */
        public static DoubleTapActionEnum valueOf(int action) {
            switch (action) {
                case 6:
                    return SCALE_MAX_OR_RESTORE;
                case 7:
                    return SCALE_MIN_OR_RESTORE;
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
                default:
                    return NONE;
            }
        }
    }

    public enum PinchActionEnum {
        NONE(0),
        SCALE(1);

        private int mAction;

        PinchActionEnum(int action) {
            mAction = action;
        }

        public int value() {
            return mAction;
        }

        /**
         * Any code other than 1 becomes NONE.
         */
        public static PinchActionEnum valueOf(int action) {
            switch (action) {
                case 1:
                    return SCALE;
                default:
                    return NONE;
            }
        }
    }

    public enum ScrollActionEnum {
        NONE(0),
        SINGLE_POINTER_DRAG(1),
        MULTIPLE_POINTERS_DRAG(2),
        BOTH_SINGLE_AND_MULTIPLE(3);

        private int mAction;

        ScrollActionEnum(int action) {
            mAction = action;
        }

        public int value() {
            return mAction;
        }

        /**
         * Unknown codes become NONE, which makes onScroll consume drags without moving the image.
         */
        public static ScrollActionEnum valueOf(int action) {
            switch (action) {
                case 1:
                    return SINGLE_POINTER_DRAG;
                case 2:
                    return MULTIPLE_POINTERS_DRAG;
                case 3:
                    return BOTH_SINGLE_AND_MULTIPLE;
                default:
                    return NONE;
            }
        }
    }

    public enum SingleTapActionEnum {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5),
        SCALE_MAX_OR_RESTORE(6),
        SCALE_MIN_OR_RESTORE(7);

        private int mAction;

        SingleTapActionEnum(int action) {
            mAction = action;
        }

        public int value() {
            return mAction;
        }

        /**
         * Unknown codes become NONE.
         */
        public static SingleTapActionEnum valueOf(int action) {
            switch (action) {
                case 6:
                    return SCALE_MAX_OR_RESTORE;
                case 7:
                    return SCALE_MIN_OR_RESTORE;
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
                default:
                    return NONE;
            }
        }
    }
}
