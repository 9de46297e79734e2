/*
 * Zooms and pans an image inside a layered image container by editing an android.graphics.Matrix
 * and pushing it to the container with setImageMatrix. Gesture callbacks map taps, long presses,
 * scrolls and pinches through configurable action enums either to direct matrix edits (scaleBy,
 * translateBy) or to animated zooms. The direct edits are damped once the image passes its limits,
 * and they leave a pending bounds check for the next down, tap-up or touch-up. Animated zooms and
 * that bounds check both call scaleAndCorrect, which stores a target scale delta and translation
 * in fields that a 0-to-1 ValueAnimator interpolates in onAnimationUpdate. currentScale and
 * displayRect are read back when the container calls onMatrixChanged, so scale is measured
 * relative to the fit scale that fitToView sets when the image or view size changes.
 */
package com.renvozo.oxygen.framework.common.widget.layerimage.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureState;
import com.renvozo.widget.layeredimageview.layer.Layer;

public class ImageMatrixLayer extends Layer<AbsLayerContainer> implements
        Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = ImageMatrixLayer.class.getName();

    /**
     * Action run by onSingleTap. The int codes 0 to 7 match those of the double-tap and long-press
     * enums, so one stored setting can be turned into any of them.
     */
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

        /**
         * Overload that maps a stored int code back to a constant; any code outside 1 to 7,
         * including negatives, gives NONE instead of throwing like the String valueOf does.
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

        public int value() {
            return mAction;
        }
    }

    /**
     * Action run by onDoubleTap; uses the same codes and fallback as the single-tap enum.
     */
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

        public int value() {
            return mAction;
        }
    }

    /**
     * Action run by onLongPress; uses the same codes and fallback as the single-tap enum.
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

        public int value() {
            return mAction;
        }
    }

    /**
     * Chooses which pointer counts let onScroll move the image.
     */
    public enum ScrollActionEnum {
        NONE(0),
        SINGLE_POINTER_DRAG(1),
        MULTIPLE_POINTERS_DRAG(2),
        BOTH_SINGLE_AND_MULTIPLE(3);

        private int mAction; //0无，1代表单指drag，2是多指，3是都都有

        ScrollActionEnum(int action) {
            mAction = action;
        }

        /**
         * Codes 1 to 3 map to their constants and any other value maps to NONE.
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

        public int value() {
            return mAction;
        }
    }

    /**
     * Whether pinch gestures in onScaleUpdate change the zoom.
     */
    public enum PinchActionEnum {
        NONE(0),
        SCALE(1);

        private int mAction;

        PinchActionEnum(int action) {
            mAction = action;
        }

        /**
         * Only code 1 enables scaling; every other value, including 0 and negatives, gives NONE.
         */
        public static PinchActionEnum valueOf(int action) {
            if (action != 1) {
                return NONE;
            }
            return SCALE;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Receives each matrix change. During animation, onTranslate and onScale get amounts measured
     * from the matrix captured at animation start, not per-frame steps.
     */
    public interface MatrixListener {
        /**
         * Called from translateBy with the damped drag delta and animating false, and from
         * onAnimationUpdate with animating true.
         */
        public void onTranslate(@NonNull ImageMatrixLayer layer, float dx, float dy, boolean animating);

        public void onScale(@NonNull ImageMatrixLayer layer, float scale, boolean animating);

        public void onMatrixChanged(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix);

        /**
         * Called after fitToView; baseScale is the fit scale that currentScale is divided by.
         */
        public void onScaleMatrixChanged(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix, float baseScale);

        public void onRectChanged(@NonNull ImageMatrixLayer layer, @NonNull RectF rect);
    }

    /**
     * Called from onAnimationEnd only when the animation was started by restoreScale.
     */
    public interface RestoreListener {
        void onRestored(@NonNull ImageMatrixLayer layer);
    }

    public interface EndListener {
        void onEnd(@NonNull ImageMatrixLayer layer);
    }

    /**
     * Both sizes stay 0 until setImageSize accepts positive values. Fitting, correction and
     * display-rect updates need this check to avoid dividing or mapping an empty size.
     */
    protected boolean hasImageSize() {
        return imageHeight > 0 && imageWidth > 0;
    }

    private MatrixListener matrixListener;

    private RestoreListener restoreListener;

    private EndListener endListener;
    private boolean notifyEndListener;

    private SingleTapActionEnum singleTapAction;
    private DoubleTapActionEnum doubleTapAction;
    private LongPressActionEnum longPressAction;
    private ScrollActionEnum scrollAction;
    private PinchActionEnum pinchAction;

    /**
     * Zoom relative to the fitted state, so 1 means the image is exactly fitted. It is set to 1 in
     * fitToView and recomputed in updateScale.
     */
    private float currentScale;
    /**
     * Absolute matrix scale at which the image fits the view.
     */
    private float baseScale;

    /**
     * Image rectangle mapped through the current matrix, in view coordinates, refreshed by
     * updateDisplayRect.
     */
    @NonNull
    private RectF displayRect;
    /**
     * Image rectangle at the fitted matrix; it becomes viewBounds when resetViewToImage is set.
     */
    @NonNull
    private RectF imageBounds;
    /**
     * Area the image is centred in and clamped to by scaleAndCorrect and translateBy.
     */
    @NonNull
    private RectF viewBounds;

    @NonNull
    private Matrix imageMatrix;
    /**
     * Matrix the animation interpolates from; onAnimationStart copies imageMatrix into it, and
     * scaleAndCorrect uses it as scratch to compute the target rectangle.
     */
    @NonNull
    private Matrix startMatrix;

    private int imageHeight;
    private int imageWidth;

    /**
     * Set when a new image size is accepted, so that fitToView(false, ...) runs the fit once.
     */
    private boolean needsFit;
    /**
     * Set by each direct scale or drag, and cleared when the pending correction is run on the next
     * down, tap-up or touch-up.
     */
    private boolean needsBoundsCheck;

    /**
     * Target translation and scale delta over the whole animation; onAnimationUpdate multiplies
     * them by the animated fraction, and onAnimationEnd resets them to 0.
     */
    private float animTranslateX;
    private float animTranslateY;
    private float animScaleDelta;
    private boolean animating;

    /**
     * Focus point for scaling, taken from the container's gesture detector before each scale or
     * animated zoom.
     */
    private float pivotX;
    private float pivotY;

    /**
     * Marks an animation started by restoreScale so onAnimationEnd notifies restoreListener.
     */
    private boolean restoring;

    /**
     * Runs once from 0 to 1; this layer listens for both lifecycle and update events. Its running
     * state blocks new direct edits and zooms.
     */
    @NonNull
    private ValueAnimator animator;

    /////// Configurable parameters
    private float minScale;
    private float maxScale;
    private boolean ready;

    ///// Animation parameters
    private float zoomInStep;
    private float zoomOutStep;


    /// Elastic gesture parameters
    private int elasticFactor;

    private boolean resetViewToImage;


    /**
     * Starts with every gesture action NONE, so gestures do nothing until they are configured.
     * Scale limits default to 0.5 to 3 times the fit scale, and steps to 1.1 and 0.9.
     */
    protected ImageMatrixLayer() {
        super(null);
        singleTapAction = SingleTapActionEnum.NONE;
        doubleTapAction = DoubleTapActionEnum.NONE;
        longPressAction = LongPressActionEnum.NONE;
        scrollAction = ScrollActionEnum.NONE;
        pinchAction = PinchActionEnum.NONE;
        maxScale = 3.0f;
        minScale = 0.5f;
        zoomInStep = 1.1f;
        zoomOutStep = 0.9f;
        elasticFactor = 3;
        displayRect = new RectF();
        imageBounds = new RectF();
        viewBounds = new RectF();
        imageMatrix = new Matrix();
        startMatrix = new Matrix();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(this);
        animator.addUpdateListener(this);
        ready = true;
    }

    /**
     * Picks the scale that makes the whole image fit, limited by the tighter side. For a 1080x1920
     * view and a 2000x1000 image, 0.5625 is less than 2, so the result is 1080/2000 = 0.54 and
     * width is the side that limits.
     */
    protected float computeFitScale(final int viewWidth, final int viewHeight, final int imageWidth, final int imageHeight) {
        return (float) viewWidth / viewHeight < (float) imageWidth / imageHeight ? (float) viewWidth / imageWidth : (float) viewHeight / imageHeight;
    }

    /**
     * Applies one pinch step at once, around the gesture focus. Nothing is clamped here; limits
     * are enforced later by correctBounds.
     */
    private void scaleBy(final float deltaScale) {
        if (!animator.isRunning()) {

            //当缩放比率小于设定的最小放大比率  或者  大于设定的最大放大比率时，corrected=true
            final boolean corrected = currentScale < minScale || currentScale > maxScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();

            float effectiveDeltaScale = deltaScale;
            if (corrected) {
                // Keeps the direction of the pinch but cuts its strength; for a step of 1.3 with
                // elasticFactor 3, the applied step is 1 + 0.3/3 = 1.1.
                effectiveDeltaScale = 1 + (deltaScale - 1) / elasticFactor;
            }

            imageMatrix.postScale(effectiveDeltaScale, effectiveDeltaScale, pivotX, pivotY);
            getContainer().setImageMatrix(imageMatrix);

            if (matrixListener != null) {
                matrixListener.onMatrixChanged(this, imageMatrix);
                matrixListener.onScale(this, effectiveDeltaScale, false);
            }

            // Clamping is left for the next down, tap-up or touch-up, so the pinch can overshoot
            // while the finger is down.
            needsBoundsCheck = true;
        }
    }

    /**
     * Applies one drag step at once. Each axis is damped separately when the image is narrower
     * than viewBounds on that axis or has pulled an edge inside it.
     */
    private void translateBy(float x, float y) {
        if (!animator.isRunning()) {
            boolean excededX = displayRect.width() < viewBounds.width() ||
                    displayRect.left > viewBounds.left ||
                    displayRect.right < viewBounds.right;

            boolean excededY = displayRect.height() < viewBounds.height() ||
                    displayRect.top > viewBounds.top ||
                    displayRect.bottom < viewBounds.bottom;

            //距离超过基准值后，就开始进行elastic缩小
            if (excededX) {
                x /= elasticFactor;
            }

            if (excededY) {
                y /= elasticFactor;
            }

            // The check above uses displayRect, which reflects the previous matrix, so the damping
            // starts on the step after an edge is crossed.
            imageMatrix.postTranslate(x, y);
            getContainer().setImageMatrix(imageMatrix);

            if (matrixListener != null) {
                matrixListener.onMatrixChanged(this, imageMatrix);
                matrixListener.onTranslate(this, x, y, false);
            }

            needsBoundsCheck = true;
        }
    }

    /**
     * Works out the animation target but does not start it. The scale factor is clamped so
     * currentScale ends within [minScale, maxScale]. Then the mapped target rectangle is fitted to
     * viewBounds: an axis that fits is centred, and an axis that overflows is shifted so no gap
     * shows at its edges. Returns whether any clamp or shift was needed, which correctBounds uses
     * to decide if it animates. With rightAway the target is centred on both axes with no checks.
     */
    private boolean scaleAndCorrect(float deltaX, float deltaY, final float scale, final boolean rightAway) {
        //未设置图片宽高，退出
        if (!hasImageSize()) {
            return false;
        }

        boolean corrected = false;
        float effectiveDeltaScale = scale;

        float targetScale = currentScale * effectiveDeltaScale;

        if (targetScale < minScale) {
            // For example, with currentScale 0.4 and minScale 0.5, the factor becomes 1.25 even if
            // the caller asked for less.
            effectiveDeltaScale = minScale / currentScale;
            corrected = true;
        } else if (targetScale > maxScale) {
            // For example, with currentScale 2.5, a request of 1.5 gives a target of 3.75; with
            // maxScale 3 the factor becomes 3/2.5 = 1.2, so animScaleDelta is 0.2.
            effectiveDeltaScale = maxScale / currentScale;
            corrected = true;
        }

        animScaleDelta = effectiveDeltaScale - 1;
        animTranslateX = deltaX;
        animTranslateY = deltaY;

        RectF targetRect = new RectF();
        targetRect.set(0, 0, imageWidth, imageHeight);

        // Predicts where the image will end up after the scale and caller offset, so that the
        // shifts below are measured from the final position.
        startMatrix.set(imageMatrix);
        startMatrix.postScale(effectiveDeltaScale, effectiveDeltaScale, pivotX, pivotY);
        startMatrix.postTranslate(deltaX, deltaY);
        startMatrix.mapRect(targetRect);

        if (!rightAway) {

            //图片width <= 视图控件width && 图片height <= 视图控件height
            if (targetRect.width() <= viewBounds.width() &&
                    targetRect.height() <= viewBounds.height()) {

                if (targetRect.centerX() != viewBounds.centerX() ||
                        targetRect.centerY() != viewBounds.centerY()) {

                    // For example, if viewBounds centerX is 540 and the target centerX is 400, the
                    // image moves 140 right on top of the caller's deltaX.
                    animTranslateX = (viewBounds.centerX() - targetRect.centerX()) + deltaX;
                    animTranslateY = (viewBounds.centerY() - targetRect.centerY()) + deltaY;
                    corrected = true;
                }

                //图片width <= 视图控件width && 图片height > 视图控件 height
            } else if (targetRect.width() <= viewBounds.width() &&
                    targetRect.height() > viewBounds.height()) {

                //图片中心不跟视图中心对齐，将图片横向中心与视图横向中心对齐
                if (targetRect.centerX() != viewBounds.centerX()) {
                    animTranslateX = (viewBounds.centerX() - targetRect.centerX()) + deltaX;
                    corrected = true;
                }

                // A gap at the top is closed first; a gap at the bottom is only checked when the
                // top is covered.
                if (targetRect.top > viewBounds.top) {
                    animTranslateY = (viewBounds.top - targetRect.top) + deltaY;
                    corrected = true;
                } else if (targetRect.bottom < viewBounds.bottom) {
                    animTranslateY = (viewBounds.bottom - targetRect.bottom) + deltaY;
                    corrected = true;
                }

                //图片width > 视图控件width && 图片height <= 视图控件height
            } else if (targetRect.width() > viewBounds.width() &&
                    targetRect.height() <= viewBounds.height()) {

                if (targetRect.centerY() != viewBounds.centerY()) {
                    animTranslateY = (viewBounds.centerY() - targetRect.centerY()) + deltaY;
                    corrected = true;
                }

                // Same edge rule as the vertical case, applied to left and right.
                if (targetRect.left > viewBounds.left) {
                    animTranslateX = (viewBounds.left - targetRect.left) + deltaX;
                    corrected = true;
                } else if (targetRect.right < viewBounds.right) {
                    animTranslateX = (viewBounds.right - targetRect.right) + deltaX;
                    corrected = true;
                }

                //图片width > 视图控件width && 图片height > 视图控件height
            } else if (targetRect.width() > viewBounds.width() &&
                    targetRect.height() > viewBounds.height()) {

                // Image larger than viewBounds on both axes: only edges that leave a gap are
                // pulled back, and the image is not centred.
                if (targetRect.left > viewBounds.left) {
                    animTranslateX = (viewBounds.left - targetRect.left) + deltaX;
                    corrected = true;
                } else if (targetRect.right < viewBounds.right) {
                    animTranslateX = (viewBounds.right - targetRect.right) + deltaX;
                    corrected = true;
                }

                if (targetRect.top > viewBounds.top) {
                    animTranslateY = (viewBounds.top - targetRect.top) + deltaY;
                    corrected = true;
                } else if (targetRect.bottom < viewBounds.bottom) {
                    animTranslateY = (viewBounds.bottom - targetRect.bottom) + deltaY;
                    corrected = true;
                }
            }

        } else {
            // Used by restoreScale: the image goes back to the centre whatever its edges are, and
            // corrected keeps only the result of the scale clamp.
            animTranslateX = (viewBounds.centerX() - targetRect.centerX()) + deltaX;
            animTranslateY = (viewBounds.centerY() - targetRect.centerY()) + deltaY;
        }

        return corrected;
    }

    /**
     * Asks for no scale or offset, only clamping, and starts the animation only when
     * scaleAndCorrect found something to fix, so a settled image does not start an empty
     * animation.
     */
    private void correctBounds() {
        if (scaleAndCorrect(0, 0, 1.0f, false)) {
            animator.start();
        }
    }

    /**
     * Also reports the new rectangle to matrixListener; with no image size the previous rectangle
     * is kept.
     */
    private void updateDisplayRect(final Matrix matrix) {
        if (hasImageSize()) {
            displayRect.set(0, 0, imageWidth, imageHeight);

            matrix.mapRect(displayRect);

            if (matrixListener != null) {
                matrixListener.onRectChanged(this, displayRect);
            }
        }
    }

    /**
     * Reads the matrix's x scale and divides by the fit scale; with baseScale 0.54 and a matrix
     * scale of 1.08, currentScale becomes 2.
     */
    private void updateScale(final Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        currentScale = values[Matrix.MSCALE_X] / baseScale;
    }

    /**
     * Runs only when a fit is pending or forced. It scales the image by the fit scale and centres
     * it; for the 2000x1000 image in 1080x1920 the scaled size is 1080x540, so the offset is (0,
     * 690).
     */
    private void fitToView(boolean update, final int viewWidth, final int viewHeight) {
        if (ready && (needsFit || update)) {
            needsFit = false;

            // These locals shadow the fields on purpose so the rest of the fit uses one snapshot
            // of the size.
            final int imageWidth = this.imageWidth;
            final int imageHeight = this.imageHeight;

            //等比例拉伸image至width 或者 height 宽或高的最大值，之后image的height 或者 width 可能会小于视图控件的height 或者 width
            baseScale = computeFitScale(viewWidth, viewHeight, imageWidth, imageHeight);

            float scaledImageWidth = imageWidth * baseScale;
            float scaledImageHeight = imageHeight * baseScale;

            imageMatrix.setScale(baseScale, baseScale);

            imageMatrix.postTranslate((viewWidth - scaledImageWidth) / 2f, (viewHeight - scaledImageHeight) / 2f);

            getContainer().setImageMatrix(imageMatrix);

            if (matrixListener != null) {
                matrixListener.onMatrixChanged(this, imageMatrix);
            }

            imageBounds.set(0, 0, imageWidth, imageHeight);

            displayRect.set(0, 0, imageWidth, imageHeight);

            // imageBounds keeps the fitted rectangle, while displayRect is the first value of the
            // rectangle that later follows every matrix change.
            imageMatrix.mapRect(imageBounds);

            imageMatrix.mapRect(displayRect);

            //初始化时，updateScale and updateDisplayRect，没有这一句
            currentScale = 1;

            if (matrixListener != null) {
                matrixListener.onScaleMatrixChanged(this, imageMatrix, baseScale);
            }

            // When this flag is set, clamping follows the fitted image instead of the view size
            // that onSizeChanged leaves alone.
            if (resetViewToImage) {
                viewBounds.set(imageBounds);
            }
        }
    }

    /**
     * Ignores sizes that are 0 or less, such as the -1 a Drawable reports when it has no intrinsic
     * size, so an earlier valid size is kept. A size equal to the current one does not ask for a
     * refit.
     */
    private void setImageSize(int width, int height) {
        if (width > 0 && height > 0 && (width != imageWidth || height != imageHeight)) {
            imageWidth = width;
            imageHeight = height;
            needsFit = true;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animating) {
            float alpha = animation.getAnimatedFraction();
            float scale = 1f + (animScaleDelta * alpha); //scale应该是非负，否则终会变成负的，翻转
            float x = (animTranslateX * alpha);
            float y = (animTranslateY * alpha);

            imageMatrix.set(startMatrix);
            // Translation is applied first, so the pivot is offset by the same x and y to scale
            // around the point that was under the focus.
            imageMatrix.postTranslate(x, y);

            imageMatrix.postScale(scale, scale, pivotX + x, pivotY + y);

            getContainer().setImageMatrix(imageMatrix);

            if (matrixListener != null) {
                matrixListener.onMatrixChanged(this, imageMatrix);
                if (x != 0 || y != 0) {
                    matrixListener.onTranslate(this, x, y, true);
                }

                if (scale != 1f) {
                    matrixListener.onScale(this, scale, true);
                }
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Checks against 0 and the container's own width rather than viewBounds; a right edge at
        // or inside the width blocks scrolling in the positive direction.
        if (direction > 0 && displayRect.right <= getContainer().getWidth()) {
            return false;
        }

        if (direction < 0 && displayRect.left >= 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (!resetViewToImage) {
            viewBounds.set(0, 0, w, h);
        }

        Drawable drawable = getContainer().getDrawable();
        if (drawable != null) {
            setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            fitToView(true, w, h);
        }
    }

    @Override
    public void onTouchUp(PointF point, MotionEvent e) {
        // When a finger lifts, any overshoot left by pinching or dragging is animated back into
        // limits.
        if (isActive() && needsBoundsCheck && !animator.isRunning()) {
            needsBoundsCheck = false;
            correctBounds();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Runs any pending correction first, then claims the gesture so the scroll and scale
        // callbacks that follow reach this layer.
        if (isActive()) {
            if (needsBoundsCheck && !animator.isRunning()) {
                needsBoundsCheck = false;
                correctBounds();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isActive()) {
            if (needsBoundsCheck && !animator.isRunning()) {
                needsBoundsCheck = false;
                correctBounds();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX, float distanceY) {
        if (isActive()) {
            switch (scrollAction) {
                case SINGLE_POINTER_DRAG:
                    if (e2.getPointerCount() == 1) {
                        translateBy(-distanceX, -distanceY);
                    }
                    break;
                case MULTIPLE_POINTERS_DRAG:
                    if (e2.getPointerCount() > 1) {
                        translateBy(-distanceX, -distanceY);
                    }
                    break;
                case BOTH_SINGLE_AND_MULTIPLE:
                    translateBy(-distanceX, -distanceY);
                    break;
                // With NONE the scroll is still reported as consumed while the image does not
                // move.
                case NONE:
                default:
                    return true;

            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        switch (longPressAction) {
            case SCALE_MAX_OR_RESTORE:
                toggleMaxScale();
                break;
            case SCALE_MIN_OR_RESTORE:
                toggleMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInBy(zoomInStep);
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutBy(zoomOutStep);
                break;
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case RESTORE:
                restoreScale();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MotionEvent e1, MotionEvent e2) {
        if (isActive()) {
            switch (doubleTapAction) {
                case SCALE_MAX_OR_RESTORE:
                    toggleMaxScale();
                    break;
                case SCALE_MIN_OR_RESTORE:
                    toggleMinScale();
                    break;
                case ZOOM_IN_STEP_BY_STEP:
                    zoomInBy(zoomInStep);
                    break;
                case ZOOM_OUT_STEP_BY_STEP:
                    zoomOutBy(zoomOutStep);
                    break;
                case ZOOM_IN_TO_MAX_SCALE:
                    zoomToMaxScale();
                    break;
                case ZOOM_OUT_TO_MIN_SCALE:
                    zoomToMinScale();
                    break;
                case RESTORE:
                    restoreScale();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSingleTap(MotionEvent e, MotionEvent e1) {
        switch (singleTapAction) {
            case SCALE_MAX_OR_RESTORE:
                toggleMaxScale();
                break;
            case SCALE_MIN_OR_RESTORE:
                toggleMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInBy(zoomInStep);
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutBy(zoomOutStep);
                break;
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case RESTORE:
                restoreScale();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onScaleBegin(GestureState state) {
        return isActive();
    }

    @Override
    public boolean onScaleUpdate(GestureState state) {
        if (isActive()) {
            switch (pinchAction) {
                case SCALE:
                    scaleBy(state.getScaleFactor());
                    return true;
                default:
                    return true;

            }
        }
        return false;
    }

    @Override
    public void onDrawableChanged(Drawable drawable) {
        if (drawable != null) {
            setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            fitToView(false, getContainer().getWidth(), getContainer().getHeight());
        }
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        if (bitmap != null) {
            setImageSize(bitmap.getWidth(), bitmap.getHeight());
            fitToView(true, getContainer().getWidth(), getContainer().getHeight());
        }
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        updateDisplayRect(matrix);
        updateScale(matrix);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Captures the matrix as it stands when the animation starts, replacing the scratch value
        // scaleAndCorrect left in startMatrix.
        startMatrix.set(imageMatrix);
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animTranslateX = 0;
        animTranslateY = 0;
        animScaleDelta = 0;
        animating = false;
        if (restoring && restoreListener != null) {
            restoreListener.onRestored(this);
        }
        restoring = false;
        if (notifyEndListener && endListener != null) {
            endListener.onEnd(this);
        }
        notifyEndListener = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Uses a small tolerance because currentScale comes from float division and a restored image
     * may not land on exactly 1.
     */
    public boolean isOriginalScale() {
        return Math.abs(currentScale - 1) < 0.000001f;
    }

    // 以下外部通过代码主动触发

    /**
     * 缩放不能超过最大比例
     */
    public void zoomToMaxScale() {
        // Factor that brings currentScale to maxScale; from 1.5 with maxScale 3 it is 2. The
        // animation is started even when scaleAndCorrect reports no correction, because the zoom
        // itself is what gets animated.
        if (!animator.isRunning()) {
            float effectiveScale = maxScale / currentScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            scaleAndCorrect(0, 0, effectiveScale, false);
            animator.start();
        }
    }

    /**
     * At fitted scale it zooms to the maximum; at any other scale it animates back to fitted and
     * centred.
     */
    public void toggleMaxScale() {
        if (isOriginalScale()) {
            zoomToMaxScale();
        } else {
            restoreScale();
        }
    }

    /**
     * 缩放不能超过最小比例
     */
    public void zoomToMinScale() {
        if (!animator.isRunning()) {
            // Factor that brings currentScale to minScale; from 1 with minScale 0.5 it is 0.5.
            float effectiveScale = minScale / currentScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            scaleAndCorrect(0, 0, effectiveScale, false);
            animator.start();
        }
    }

    /**
     * Same toggle as toggleMaxScale, but toward minScale.
     */
    public void toggleMinScale() {
        if (isOriginalScale()) {
            zoomToMinScale();
        } else {
            restoreScale();
        }
    }

    public void zoomInBy(float deltaScale) {
        // Factors of 1 or less are ignored. The result is still clamped to maxScale by
        // scaleAndCorrect, so repeated 1.1 steps stop at the limit.
        if (!animator.isRunning() && deltaScale > 1.0f) {
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            scaleAndCorrect(0, 0, deltaScale, false);
            animator.start();
        }
    }

    public void zoomOutBy(float deltaScale) {
        // Factors of 1 or more are ignored, and the result is clamped to minScale.
        if (!animator.isRunning() && deltaScale < 1.0f) {
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            scaleAndCorrect(0, 0, deltaScale, false);
            animator.start();
        }
    }

    public void restoreScale() {
        if (!animator.isRunning()) {
            // Factor that brings currentScale back to 1; from 2 it is 0.5. The rightAway flag then
            // centres the image on viewBounds.
            float effectiveScale = 1.0f / currentScale;
            pivotX = getContainer().getGestureDetector().getFocusX();
            pivotY = getContainer().getGestureDetector().getFocusY();
            restoring = true;
            scaleAndCorrect(0, 0, effectiveScale, true);
            animator.start();
        }
    }

}
