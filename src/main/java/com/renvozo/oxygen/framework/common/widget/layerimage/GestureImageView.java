/*
 * An image container that installs one ImageMatrixLayer in its layer manager when it is built,
 * passes zoom, scale, animation and gesture-action settings on to that layer, and adds simple
 * callbacks on top of the container's gesture hooks. Each overridden gesture hook calls super
 * first, so the layer and container handle the gesture before the matching listener, if set, is
 * notified. The longPressed flag links onLongPress to the next onTouchUp, so a long press reports
 * both a start and an end. The view also registers itself as the layer's matrix listener.
 */
package com.renvozo.oxygen.framework.common.widget.layerimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer.ImageMatrixLayer;
import com.renvozo.widget.layeredimageview.AbsLayerContainer;

public class GestureImageView extends AbsLayerContainer implements ImageMatrixLayer.OnMatrixChangeListener {
    private ImageMatrixLayer layer;
    private TapListener tapListener;
    private LongPressListener longPressListener;
    private FlingListener flingListener;
    private DoubleClickListener doubleClickListener;
    /**
     * Set by onLongPress and cleared on every onTouchUp, so onLongPressEnd fires only for the lift
     * that ends a long press.
     */
    private boolean longPressed;

    public GestureImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor calls this. The layer must exist before any setter below runs, because
     * each setter dereferences it. With null attrs only the layer is registered, and the defaults
     * written here apply only to inflated views.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        layer = new ImageMatrixLayer(this, this);
        // The layer is added under a fixed tag, so the manager holds this one image layer per
        // view.
        getLayerManager().addLayer("TAG_IMAGE_MATRIX_LAYER", layer);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureImageView);
            // With base and pbase both 1, getFraction returns the written fraction unchanged; for
            // example "300%" gives 3.0 and "90%" gives 0.9.
            setMaxScale(a.getFraction(R.styleable.GestureImageView_maxScale, 1, 1, 3.0F));
            setMinScale(a.getFraction(R.styleable.GestureImageView_minScale, 1, 1, 0.5F));
            setZoomInStepSize(a.getFraction(R.styleable.GestureImageView_zoomInStepSize, 1, 1, 1.1F));
            setZoomOutStepSize(a.getFraction(R.styleable.GestureImageView_zoomOutStepSize, 1, 1, 0.9F));
            setAnimationDuration(a.getInt(R.styleable.GestureImageView_animationDuration, 250));
            // Defaults to the platform decelerate interpolator, and the check below skips loading
            // when the id is zero, leaving the layer's interpolator as it was.
            int interpolator = a.getResourceId(R.styleable.GestureImageView_animationInterpolator, android.R.anim.decelerate_interpolator);
            if (interpolator > 0) {
                loadAnimationInterpolator(context, interpolator);
            }
            // Each action is stored as an integer attribute and turned back into its enum with
            // valueOf; the enum's NONE value is the default when the attribute is absent.
            setSingleTapAction(ImageMatrixLayer.SingleTapActionEnum.valueOf(a.getInt(R.styleable.GestureImageView_singleTapAction, ImageMatrixLayer.SingleTapActionEnum.NONE.value())));
            setDoubleTapAction(ImageMatrixLayer.DoubleTapActionEnum.valueOf(a.getInt(R.styleable.GestureImageView_doubleTapAction, ImageMatrixLayer.DoubleTapActionEnum.NONE.value())));
            setLongPressAction(ImageMatrixLayer.LongPressActionEnum.valueOf(a.getInt(R.styleable.GestureImageView_longPressAction, ImageMatrixLayer.LongPressActionEnum.NONE.value())));
            setScrollAction(ImageMatrixLayer.ScrollActionEnum.valueOf(a.getInt(R.styleable.GestureImageView_scrollAction, ImageMatrixLayer.ScrollActionEnum.NONE.value())));
            setPinchAction(ImageMatrixLayer.PinchActionEnum.valueOf(a.getInt(R.styleable.GestureImageView_pinchAction, ImageMatrixLayer.PinchActionEnum.NONE.value())));
            // Recycled only after every attribute has been read, since the TypedArray can't be
            // used afterwards.
            a.recycle();
        }
    }

    public void setAnimationDuration(int animationDuration) {
        layer.setAnimationDuration(animationDuration);
    }

    public void setAnimationInterpolator(Interpolator animationInterpolator) {
        layer.setInterpolator(animationInterpolator);
    }

    /**
     * The damping level is passed to the layer unchanged as its overscroll factor.
     */
    public void setDampingLevel(int dampingLevel) {
        layer.setOverscrollFactor(dampingLevel);
    }

    public void setDoubleTapAction(ImageMatrixLayer.DoubleTapActionEnum doubleTapAction) {
        layer.setDoubleTapAction(doubleTapAction);
    }

    /**
     * Unlike the other setters, this one configures the container's gesture detector instead of
     * the layer.
     */
    public void setFlingSlop(float slop) {
        getGestureDetector().setFlingSlop(slop);
    }

    public void setLongPressAction(ImageMatrixLayer.LongPressActionEnum longPressAction) {
        layer.setLongPressAction(longPressAction);
    }

    public void setMaxScale(float maxScale) {
        layer.setMaxScale(maxScale);
    }

    public void setMinScale(float minScale) {
        layer.setMinScale(minScale);
    }

    public void setScrollAction(ImageMatrixLayer.ScrollActionEnum scrollAction) {
        layer.setScrollAction(scrollAction);
    }

    public void setPinchAction(ImageMatrixLayer.PinchActionEnum pinchAction) {
        layer.setPinchAction(pinchAction);
    }

    public void setSingleTapAction(ImageMatrixLayer.SingleTapActionEnum singleTapAction) {
        layer.setSingleTapAction(singleTapAction);
    }

    public void setZoomInStepSize(float zoomInStepSize) {
        layer.setZoomInFactor(zoomInStepSize);
    }

    public void setZoomOutStepSize(float zoomOutStepSize) {
        layer.setZoomOutFactor(zoomOutStepSize);
    }

    /**
     * This listener is separate from View's click listener and is notified from onSingleTap.
     */
    public void setOnClickListener2(TapListener listener) {
        this.tapListener = listener;
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        // Super's result is returned unchanged, and the listener fires whether or not super
        // handled the tap.
        boolean handled = super.onSingleTap(event);
        if (tapListener != null) {
            tapListener.onTap(GestureImageView.this);
        }
        return handled;
    }

    @Override
    @Deprecated
    public void setOnClickListener(View.OnClickListener listener) {
        // Still goes to View; taps detected by the container reach callers through the listener
        // set in setOnClickListener2.
        super.setOnClickListener(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        // The listener is notified after super has handled the tap.
        super.onDoubleTap(event);
        if (doubleClickListener != null) {
            doubleClickListener.onDoubleClick(GestureImageView.this);
        }
    }

    @Override
    @Deprecated
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
    }

    public void setOnLongClickListener2(LongPressListener listener) {
        longPressListener = listener;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        // Start fires on the press, and end fires when that touch is lifted (onTouchUp below).
        boolean handled = super.onLongPress(event);
        // The flag is set whatever super returns, so an end event follows every long press whose
        // touch is later lifted.
        longPressed = true;
        if (longPressListener != null) {
            longPressListener.onLongPressStart(GestureImageView.this);
        }
        return handled;
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        super.onTouchUp(event);
        if (longPressed && longPressListener != null) {
            longPressListener.onLongPressEnd(GestureImageView.this);
        }
        // The reset happens on every lift, so a plain tap after a long press doesn't report a
        // second end.
        longPressed = false;
    }

    /**
     * One listener receives the scroll moves and the start of a fling (the container's detector
     * reports no other phases).
     */
    public void setOnFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
        // Called once per fling detected by the container, after super has handled it; the
        // listener gets only the view, not the velocities.
        boolean handled = super.onFling(firstEvent, secondEvent, velocityX, velocityY);
        if (flingListener != null) {
            flingListener.onFlingStart(GestureImageView.this);
        }
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
        // Fires on every scroll step, so a single drag can notify onScrollMove many times.
        boolean handled = super.onScroll(firstEvent, secondEvent, distanceX, distanceY);
        if (flingListener != null) {
            flingListener.onScrollMove(GestureImageView.this);
        }
        return handled;
    }

    /**
     * Loads the interpolator from an animation resource and hands it to the layer; initAttributes
     * uses this for the XML attribute.
     */
    public void loadAnimationInterpolator(Context context, int resId) {
        setAnimationInterpolator(AnimationUtils.loadInterpolator(context, resId));
    }

    @Override
    public void onMatrixChanged(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix) {

    }

    @Override
    public void onMatrixScaled(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix, float fitScale) {

    }

    @Override
    public void onTranslated(@NonNull ImageMatrixLayer layer, float dx, float dy, boolean animated) {

    }

    @Override
    public void onBoundsChanged(@NonNull ImageMatrixLayer layer, @NonNull RectF bounds) {

    }

    @Override
    public void onScaled(@NonNull ImageMatrixLayer layer, float scale, boolean animated) {

    }

    /**
     * Receives single taps reported through onSingleTap, set by setOnClickListener2.
     */
    public interface TapListener {
        void onTap(GestureImageView view);
    }

    /**
     * Both methods receive only the view, with no distances or velocities from the gesture.
     */
    public interface FlingListener {

        void onFlingStart(GestureImageView view);

        void onScrollMove(GestureImageView view);
    }

    public interface DoubleClickListener {
        void onDoubleClick(GestureImageView view);
    }

    /**
     * A start comes from onLongPress, and the matching end comes from the next onTouchUp.
     */
    public interface LongPressListener {
        void onLongPressStart(GestureImageView view);

        void onLongPressEnd(GestureImageView view);
    }
}
