/*
 * A layered image view that stacks an image matrix layer, a filter layer, a watermark layer and,
 * when enabled in XML, a shadow layer, and configures them from styled attributes. The matrix
 * layer handles pan, zoom and tap gestures and calls back into this view. The view forwards bounds
 * changes to the watermark and shadow layers so they follow the displayed image. Gesture callbacks
 * are relayed to a FilterListener as scroll start, scroll end and fling events. Most public
 * setters simply delegate to one layer, and several do nothing when that layer is null.
 */
package com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.renvozo.oxygen.framework.R;
import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.LayerDispatcher;
import com.renvozo.widget.layeredimageview.LayerGestureDetector;

public class RealtimeFilterImageView extends AbsLayerContainer implements ImageMatrixLayer.OnMatrixChangeListener, ImageMatrixLayer.OnRestoreListener, LayerGestureDetector.TouchHandler {

    private static final String TAG = RealtimeFilterImageView.class.getName();
    private ImageMatrixLayer matrixLayer;
    private FilterLayer filterLayer;
    private WaterMarkLayer waterMarkLayer;
    private ShadowLayer shadowLayer;
    private FilterListener filterListener;
    private OnImageRestoredListener restoreListener;
    /**
     * When true, onMatrixChanged switches the scroll action between multi-pointer only and
     * single-or-multi; it is set only from XML.
     */
    private boolean autoSingleDrag;
    /**
     * Set only from XML; shadowLayer exists only when this is true, which is why the shadow calls
     * check both.
     */
    private boolean shadowEnabled;

    public RealtimeFilterImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RealtimeFilterImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RealtimeFilterImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RealtimeFilterImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Has no effect until init has created the shadow layer with shadows enabled, so views built
     * without the shadowEnable attribute ignore it.
     */
    public void setShadowParams(float radius, float rx, float ry, int color) {
        if (shadowEnabled && shadowLayer != null) {
            shadowLayer.setShadow(radius, rx, ry, color);
        }
    }

    public void setAnimationInterpolatorRes(final Context context, final int resid) {
        setAnimationInterpolator(AnimationUtils.loadInterpolator(context, resid));
    }

    /**
     * Runs from every constructor after super. With null attrs only the three base layers are
     * added, and the scale, animation, tap and shadow settings keep the matrix layer's own
     * defaults.
     */
    protected void init(final Context context, final AttributeSet attrs) {
        getGestureDetector().setTapTimeout(300);

        // The view is registered with the matrix layer here, so the restore, matrix and bounds
        // callbacks below arrive in this class.
        matrixLayer = new ImageMatrixLayer(this, this);
        matrixLayer.setScaleListener(this);
        filterLayer = new FilterLayer(this);
        waterMarkLayer = new WaterMarkLayer(this);

        final LayerDispatcher layerManager = getLayerManager();
        // Layers are added in this order, with the shadow layer appended last when it is enabled;
        // the strings are their keys in the layer dispatcher.
        layerManager.addLayer("TAG_IMAGE_MATRIX_LAYER", matrixLayer);
        layerManager.addLayer("TAG_FILTER_LAYER", filterLayer);
        layerManager.addLayer("TAG_WATER_MARK_LAYER", waterMarkLayer);

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RealtimeFilterImageView);
            // getFraction with a base and pbase of 1 returns the attribute as a plain factor,
            // defaulting to 3x maximum and 0.5x minimum zoom, with steps of 1.1 for zooming in and
            // 0.9 for zooming out.
            setMaxScale(typedArray.getFraction(R.styleable.RealtimeFilterImageView_maxScale, 1, 1, 3f));
            setMinScale(typedArray.getFraction(R.styleable.RealtimeFilterImageView_minScale, 1, 1, 0.5f));
            setZoomInStepSize(typedArray.getFraction(R.styleable.RealtimeFilterImageView_zoomInStepSize, 1, 1, 1.1f));
            setZoomOutStepSize(typedArray.getFraction(R.styleable.RealtimeFilterImageView_zoomOutStepSize, 1, 1, 0.9f));
            setAnimationDuration(typedArray.getInt(R.styleable.RealtimeFilterImageView_animationDuration, 250));
            // Defaults to the platform decelerate interpolator; the positive-id check leaves the
            // matrix layer's interpolator untouched when a non-positive id is resolved.
            final int animResId = typedArray.getResourceId(R.styleable.RealtimeFilterImageView_animationInterpolator, android.R.anim.decelerate_interpolator);
            if (animResId > 0) {
                setAnimationInterpolatorRes(context, animResId);
            }
            // Each gesture action is stored as an int and turned back into its enum through
            // valueOf, with NONE as the default.
            setSingleTapAction(ImageMatrixLayer.SingleTapActionEnum.valueOf(typedArray.getInt(R.styleable.RealtimeFilterImageView_singleTapAction, ImageMatrixLayer.SingleTapActionEnum.NONE.value())));
            setDoubleTapAction(ImageMatrixLayer.DoubleTapActionEnum.valueOf(typedArray.getInt(R.styleable.RealtimeFilterImageView_doubleTapAction, ImageMatrixLayer.DoubleTapActionEnum.NONE.value())));
            setLongPressAction(ImageMatrixLayer.LongPressActionEnum.valueOf(typedArray.getInt(R.styleable.RealtimeFilterImageView_longPressAction, ImageMatrixLayer.LongPressActionEnum.NONE.value())));
            setScrollAction(ImageMatrixLayer.ScrollActionEnum.valueOf(typedArray.getInt(R.styleable.RealtimeFilterImageView_scrollAction, ImageMatrixLayer.ScrollActionEnum.NONE.value())));
            setPinchAction(ImageMatrixLayer.PinchActionEnum.valueOf(typedArray.getInt(R.styleable.RealtimeFilterImageView_pinchAction, ImageMatrixLayer.PinchActionEnum.NONE.value())));
            autoSingleDrag = typedArray.getBoolean(R.styleable.RealtimeFilterImageView_autoSingleDrag, false);
            shadowEnabled = typedArray.getBoolean(R.styleable.RealtimeFilterImageView_shadowEnable, false);
            // The layer must be created and enabled before its parameters are set, because
            // setShadowParams does nothing until shadowEnabled is true and shadowLayer exists.
            if (shadowEnabled) {
                shadowLayer = new ShadowLayer(this);
                shadowLayer.setShadowEnabled(shadowEnabled);
                float rx = typedArray.getFloat(R.styleable.RealtimeFilterImageView_shadowRx, ShadowLayer.DEFAULT_RX);
                float ry = typedArray.getFloat(R.styleable.RealtimeFilterImageView_shadowRy, ShadowLayer.DEFAULT_RY);
                // The default color is a resource id, so it is resolved to a color value here.
                setShadowParams(typedArray.getFloat(R.styleable.RealtimeFilterImageView_shadowRadius, ShadowLayer.DEFAULT_RADIUS), rx, ry, typedArray.getColor(R.styleable.RealtimeFilterImageView_shadowColor, getResources().getColor(ShadowLayer.DEFAULT_COLOR)));
                layerManager.addLayer("TAG_SHADOW_LAYER", shadowLayer);
            }
            // A TypedArray must be recycled after use, so all reads happen above this line.
            typedArray.recycle();
        }
    }

    public void setWaterMarkBitmap(Bitmap watermarkBitmap, boolean enableBlend) {
        if (waterMarkLayer != null) {
            waterMarkLayer.setWatermarkBitmap(watermarkBitmap, enableBlend);
        }
    }

    @Override
    public void onRestored(@NonNull final ImageMatrixLayer layer) {
        // Relays the matrix layer's restore event; without a listener the event is dropped.
        if (restoreListener != null)
            restoreListener.onImageRestored();
    }


    @Override
    public void onTranslated(final ImageMatrixLayer layer, final float distanceX, final float distanceY, final boolean inAnim) {

    }

    @Override
    public void onScaled(@NonNull final ImageMatrixLayer layer, final float scale, final boolean inAnim) {

    }

    @Override
    public void onMatrixChanged(final ImageMatrixLayer layer, final Matrix matrix) {
        // 初始缩放时只允许多指拖动，否则单指和多指都可拖动
        if (autoSingleDrag && layer != null) {
            // Because this runs on every matrix change, it replaces any scroll action set from XML
            // or through setScrollAction while autoSingleDrag is on.
            layer.setScrollAction(layer.isOriginalScale() ? ImageMatrixLayer.ScrollActionEnum.MULTIPLE_POINTERS_DRAG : ImageMatrixLayer.ScrollActionEnum.BOTH_SINGLE_AND_MULTIPLE);
        }
    }

    @Override
    public void onMatrixScaled(final ImageMatrixLayer layer, final Matrix matrix, final float scale) {

    }

    @Override
    public void onBoundsChanged(final ImageMatrixLayer layer, final RectF bounds) {
        // Keeps watermark and shadow geometry in step with the displayed image bounds; both layers
        // store the rectangle and use it on their next draw.
        if (waterMarkLayer != null) {
            waterMarkLayer.onBoundsChanged(layer, bounds);
        }
        if (shadowLayer != null && shadowEnabled) {
            shadowLayer.onBoundsChanged(layer, bounds);
        }

    }


    @Override
    public boolean onPointerDrag(MotionEvent e0, MotionEvent e1) {
        // Reports a scroll start before normal drag handling; onScaleBegin reports the same event,
        // so a listener can receive onScrollStart more than once in one gesture.
        if (filterListener != null) {
            filterListener.onScrollStart();
        }
        return super.onPointerDrag(e0, e1);
    }

    @Override
    public boolean onFling(MotionEvent e0, MotionEvent e1, float velocityX, float velocityY) {
        if (filterListener != null) {
            filterListener.onFling();
        }
        return super.onFling(e0, e1, velocityX, velocityY);
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        if (filterListener != null) {
            filterListener.onScrollEnd();
        }
    }

    @Override
    public boolean onScaleBegin(MotionEvent e0, MotionEvent e1, float velocityX, float velocityY) {
        if (filterListener != null) {
            filterListener.onScrollStart();
        }
        return super.onScaleBegin(e0, e1, velocityX, velocityY);
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {

        // A cancelled touch ends the scroll the same way a finger lift does, then continues with
        // the base handling.
        if (filterListener != null) {
            filterListener.onScrollEnd();
        }
        return super.onTouchCancel(event);
    }

    public Bitmap getFilterBitmap() {
        // Returns null when there is no filter layer; otherwise it returns the layer's current
        // bitmap, which stays the previous one until a transition finishes.
        if (filterLayer != null) {
            return filterLayer.getFilterBitmap();
        }
        return null;
    }

    public int getWaterMarkRectBottom() {
        // Returns 0 without a watermark layer; otherwise it returns the bottom edge of the
        // watermark rectangle computed at the layer's last draw.
        if (waterMarkLayer != null) {
            return waterMarkLayer.getRectBottom();
        }
        return 0;
    }

    public void setAnimationDuration(int duration) {
        // setAnimationDuration and setRestoreDuration set the same matrix-layer duration, so
        // whichever is called last wins.
        matrixLayer.setAnimationDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        matrixLayer.setInterpolator(interpolator);
    }

    public void setDampingLevel(final int dampingLevel) {
        // The damping level is passed straight through as the matrix layer's overscroll factor.
        matrixLayer.setOverscrollFactor(dampingLevel);
    }

    public void setDoubleTapAction(ImageMatrixLayer.DoubleTapActionEnum doubleTapAction) {
        matrixLayer.setDoubleTapAction(doubleTapAction);
    }

    public void setEnableWaterMark(boolean enable) {
        if (waterMarkLayer != null) {
            waterMarkLayer.setEnabled(enable);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Only the matrix layer's enabled state changes; the filter and watermark layers keep
        // drawing.
        if (matrixLayer != null) {
            matrixLayer.setEnabled(enabled);
        }
    }

    public void setFilterAlpha(float alpha) {
        if (filterLayer != null) {
            filterLayer.setFilterAlpha(alpha);
        }
    }

    public void setFilterBitmapWithTransition(Bitmap filterBitmap) {
        // A null bitmap is dropped here, and the filter layer also rejects bitmaps that
        // BitmapUtils reports as unavailable.
        if (filterLayer != null && filterBitmap != null) {
            filterLayer.setFilterBitmapWithTransition(filterBitmap);
        }
    }

    public void setFilterListener(final FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setLongPressAction(ImageMatrixLayer.LongPressActionEnum longPressAction) {
        matrixLayer.setLongPressAction(longPressAction);
    }

    public void setMaxScale(final float maxScale) {
        matrixLayer.setMaxScale(maxScale);
    }

    public void setMinScale(final float minScale) {
        matrixLayer.setMinScale(minScale);
    }

    public void setOnImageRestoredListener(final OnImageRestoredListener restoredListener) {
        restoreListener = restoredListener;
    }

    public void setPinchAction(ImageMatrixLayer.PinchActionEnum pinchAction) {
        matrixLayer.setPinchAction(pinchAction);
    }

    public void setRestoreDuration(final int restoreDuration) {
        if (matrixLayer != null) {
            matrixLayer.setAnimationDuration(restoreDuration);
        }
    }

    public void setScrollAction(ImageMatrixLayer.ScrollActionEnum scrollAction) {
        matrixLayer.setScrollAction(scrollAction);
    }

    public void setShowOriginalBitmap(boolean showOriginal) {
        // When true, the filter layer falls back to the base layer drawing instead of its own
        // bitmaps.
        if (filterLayer != null) {
            filterLayer.setShowOriginal(showOriginal);
        }
    }

    public void setSingleTapAction(ImageMatrixLayer.SingleTapActionEnum singleTapAction) {
        matrixLayer.setSingleTapAction(singleTapAction);
    }

    public void setWaterMarkClickListener(WaterMarkLayer.WaterMarkClickListener waterMarkClickListener) {
        if (waterMarkLayer != null) {
            waterMarkLayer.setClickListener(waterMarkClickListener);
        }
    }

    public void setWaterMarkEnableClick(boolean enable) {
        if (waterMarkLayer != null) {
            waterMarkLayer.setClickEnabled(enable);
        }
    }

    public void setWaterMarkMarginBottom(int marginBottomPx) {
        if (waterMarkLayer != null) {
            waterMarkLayer.setMarginBottom(marginBottomPx);
        }
    }

    public void setZoomInStepSize(final float zoomInStepSize) {
        matrixLayer.setZoomInFactor(zoomInStepSize);
    }

    public void setZoomOutStepSize(final float zoomOutStepSize) {
        matrixLayer.setZoomOutFactor(zoomOutStepSize);
    }

    /**
     * Receives gesture progress from this view: onScrollStart comes from drag and pinch begin,
     * onScrollEnd from finger lift and cancel, and onFling from a fling.
     */
    public interface FilterListener {
        void onScrollStart();

        void onScrollEnd();

        void onDown();

        void onSingleTap();

        void onFling();
    }

    public interface OnImageRestoredListener {
        void onImageRestored();
    }
}
