/*
 * Draws a filtered version of the container's image through the container's image matrix,
 * optionally above an unfiltered bitmap, and cross-fades in a newly supplied filter bitmap. Three
 * paints carry the alpha of each drawn bitmap. The filter alpha is set directly, while the
 * transition alpha is driven by a ValueAnimator whose last frame swaps the new bitmap in as the
 * filter bitmap. When showOriginal is set, the layer defers to the base Layer drawing instead of
 * its own bitmaps. Each state change ends by invalidating the container so the next draw picks it
 * up.
 */
package com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.layer.Layer;

public class FilterLayer extends Layer<AbsLayerContainer> {

    private Paint originalPaint;
    private Paint filterPaint;
    private Paint transitionPaint;
    private Bitmap filterBitmap;
    private Bitmap originalBitmap;
    private Bitmap transitionBitmap;
    private ValueAnimator transitionAnimator;
    private boolean showOriginal = false;

    public FilterLayer(final AbsLayerContainer container) {
        super(container);
        initPaints();
    }

    /**
     * Maps a 0..1 factor to a Paint alpha of 0..255, clamping out-of-range input first and then
     * truncating; for example 0.5 gives 127, 1.5 gives 255 and -0.2 gives 0.
     */
    private int clampAlpha(float alpha) {
        if (alpha > 1f) {
            alpha = 1f;
        } else if (alpha < 0f) {
            alpha = 0f;
        }
        return (int) (alpha * 0xFF);
    }

    private void initPaints() {
        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        filterPaint.setAlpha(clampAlpha(1f));

        originalPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        originalPaint.setAlpha(clampAlpha(1f));

        transitionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The transition paint starts fully transparent, and only the animator raises it.
        transitionPaint.setAlpha(clampAlpha(0f));

    }

    public Bitmap getFilterBitmap() {
        return filterBitmap;
    }

    public void setFilterAlpha(float alpha) {
        int localAlpha = clampAlpha(alpha);
        filterPaint.setAlpha(localAlpha);
        getContainer().invalidate();
    }

    public void setFilterBitmapWithTransition(final Bitmap bitmap) {
        if (!BitmapUtils.isAvailableBitmap(bitmap)) {
            return;
        }

        float endFactor = 1f;

        // end() jumps a running fade to its last value, so its final-frame update swaps in the
        // earlier bitmap before a new copy replaces transitionBitmap.
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.end();
        }

        // The incoming bitmap is drawn at full alpha into a private ARGB_8888 copy, so the layer
        // can recycle the copy at the end of the fade without touching the caller's bitmap.
        transitionBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transitionBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(clampAlpha(endFactor));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Fades the copy's alpha from 125 to 255 over 500 ms; halfway through, the paint alpha is
        // about 190.
        transitionAnimator = ValueAnimator.ofInt(125, clampAlpha(endFactor));
        transitionAnimator.setDuration(500);
        transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tempAlpha = (int) animation.getAnimatedValue();
                transitionPaint.setAlpha(tempAlpha);

                // On the final frame the filter paint returns to full alpha, the copy is recycled,
                // and the caller's bitmap becomes the filter bitmap without the previous one being
                // recycled.
                if (animation.getAnimatedFraction() == 1f) {
                    filterPaint.setAlpha(clampAlpha(1f));
                    transitionBitmap.recycle();
                    setFilterBitmap(bitmap, false);
                }

                getContainer().invalidate();
            }
        });
        transitionAnimator.start();
    }

    public void setFilterBitmap(Bitmap filterBitmap, boolean needRecycle) {
        // Recycles the old bitmap only when asked and only if it differs from the new one, so
        // passing the same bitmap again never recycles it.
        if (needRecycle && this.filterBitmap != null && this.filterBitmap != filterBitmap) {
            this.filterBitmap.recycle();
        }
        this.filterBitmap = filterBitmap;
        getContainer().invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (showOriginal) {
            super.draw(canvas);
        } else {
            // Drawing order is original, then filter, then the transition on top; the isRecycled
            // checks keep a recycled transition copy from being drawn during the animator's last
            // frame.
            if (originalBitmap != null && !originalBitmap.isRecycled())
                canvas.drawBitmap(originalBitmap, getContainer().getImageMatrix(), originalPaint);
            if (filterBitmap != null && !filterBitmap.isRecycled()) {
                canvas.drawBitmap(filterBitmap, getContainer().getImageMatrix(), filterPaint);
            }
            if (transitionAnimator != null && transitionAnimator.isRunning()) {
                if (transitionBitmap != null && !transitionBitmap.isRecycled())
                    canvas.drawBitmap(transitionBitmap, getContainer().getImageMatrix(), transitionPaint);
            }
        }
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        getContainer().invalidate();
    }

}
