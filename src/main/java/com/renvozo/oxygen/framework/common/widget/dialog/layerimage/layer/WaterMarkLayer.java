/*
 * Draws a watermark bitmap at the bottom-left corner of the image's displayed bounds, sized
 * relative to the image and optionally screen-blended. Bounds arrive through onBoundsChanged. Each
 * draw recomputes the watermark rectangle from those bounds, the current matrix scale and the
 * bottom margin, then reports it to the click listener. A pointer drag that starts inside that
 * rectangle is treated as a click on the watermark and is not passed on.
 */
package com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.layer.Layer;

public class WaterMarkLayer extends Layer<AbsLayerContainer> implements ImageMatrixLayer.OnMatrixChangeListener {

    /**
     * A reference width in image pixels: an image whose shorter side equals this draws the
     * watermark at its own pixel size.
     */
    private static final int IMAGE_WIDTH = 1080;

    // 水印画笔
    private Paint paint;

    // 水印BITMAP
    private Bitmap watermarkBitmap;

    // 水印距离图片底部距离PX
    private int marginBottom = 0;

    // 水印矩形范围
    private RectF drawRect;

    // 图片区域范围
    private RectF boundsRect;

    // 控制水印显示
    private boolean enabled = true;

    // 控制水印点击是否启用
    private boolean clickEnabled = true;

    // 水印BITMAP大小
    private Rect bitmapRect;

    // 水印点击回调
    private WaterMarkClickListener clickListener;

    protected final float[] matrixValues = new float[9];

    public WaterMarkLayer(@NonNull AbsLayerContainer container) {
        super(container);
        initialize();
    }

    /**
     * Returns the shorter side divided by 1080; for a 2160 by 1440 image that is 1440 / 1080,
     * about 1.33.
     */
    public static float computeScale(float width, float height) {
        float scaleX = Math.min(width, height) * 1.0f / IMAGE_WIDTH;
        return scaleX;
    }

    private void updateDrawRect() {
        if (watermarkBitmap != null && drawRect != null) {
            // Dividing the bounds by the matrix scale recovers the image's own size, so the factor
            // depends on the image, not on the zoom. For example, bounds of 540 by 720 at scale
            // 0.5 give 1080 by 1440 and a factor of 1; a 200 by 100 watermark then spans 0.5 * 1 *
            // 200 = 100 wide and 50 tall, with its bottom sitting marginBottom above the bottom of
            // the bounds.
            float scale = computeScale(boundsRect.width() / getCurrentScale(), boundsRect.height() / getCurrentScale());

            drawRect.set(boundsRect.left,
                    boundsRect.bottom - getCurrentScale() * scale * watermarkBitmap.getHeight() - marginBottom,
                    boundsRect.left + getCurrentScale() * scale * watermarkBitmap.getWidth(),
                    boundsRect.bottom - marginBottom);
            if (clickListener != null) {
                // This runs on every draw, so the listener receives a fresh Rect, truncated to
                // ints, each frame.
                clickListener.onRectChanged(new Rect((int) drawRect.left, (int) drawRect.top, (int) drawRect.right, (int) drawRect.bottom), watermarkBitmap);
            }
        }
    }

    /**
     * Initialize 初始化
     */
    public void initialize() {
        drawRect = new RectF();
        boundsRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Set watermark margin bottom 设置控制距离底部距离PX
     *
     * @param marginBottom 边距
     */
    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        getContainer().invalidate();
    }

    /**
     * Set watermark bitmap  设置需要水印BITMAP
     *
     * @param watermarkBitmap 水印BITMAP
     * @param enableBlend     设置是否启用滤色
     */
    public void setWatermarkBitmap(Bitmap watermarkBitmap, boolean enableBlend) {
        this.watermarkBitmap = watermarkBitmap;
        if (paint != null) {
            // SCREEN blending lightens the image under the watermark, and null clears any previous
            // mode.
            Xfermode xfermodeMirror = enableBlend ? new PorterDuffXfermode(PorterDuff.Mode.SCREEN) : null;
            paint.setXfermode(xfermodeMirror);
        }
        // A null bitmap keeps the old bitmapRect and triggers no redraw; the watermark disappears
        // on the next draw because draw checks watermarkBitmap.
        if (this.watermarkBitmap != null) {
            this.bitmapRect = new Rect(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight());
            getContainer().invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        // The draw filter stays set on the canvas after this method returns, so anti-aliasing and
        // bitmap filtering also apply to later drawing on it.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        if (enabled && watermarkBitmap != null && bitmapRect != null && drawRect != null) {
            // The rectangle is recomputed on each draw, so the watermark follows zoom and pan
            // without listening to matrix changes.
            updateDrawRect();
            canvas.drawBitmap(watermarkBitmap, bitmapRect, drawRect, paint);
        }
    }

    @Override
    public void onTranslated(@NonNull ImageMatrixLayer layer, float distanceX, float distanceY, boolean userInteraction) {

    }

    @Override
    public void onScaled(@NonNull ImageMatrixLayer layer, float factor, boolean userInteraction) {

    }

    @Override
    public void onMatrixChanged(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix) {

    }

    @Override
    public void onMatrixScaled(@NonNull ImageMatrixLayer layer, @NonNull Matrix matrix, float scale) {

    }

    @Override
    public void onBoundsChanged(@NonNull ImageMatrixLayer layer, @NonNull RectF bounds) {
        boundsRect.set(bounds);
    }

    public void setClickListener(WaterMarkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads index 0 of the matrix values, the x scale, which equals the zoom factor when the
     * matrix has no rotation or skew.
     */
    public final float getCurrentScale() {
        // 得到当前 Matrix 值
        getContainer().getImageMatrix().getValues(matrixValues);
        return matrixValues[0];
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public boolean onPointerDrag(MotionEvent downEvent, MotionEvent moveEvent) {
        if (downEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // drawRect is the one computed at the last draw; a hit returns false without the base
            // drag handling, even when clicks are disabled.
            if (enabled && watermarkBitmap != null && drawRect.contains(downEvent.getX(), downEvent.getY())) {
                if (clickListener != null && clickEnabled) {
                    clickListener.onClick();
                }
                return false;
            }
        }
        return super.onPointerDrag(downEvent, moveEvent);
    }

    public int getRectBottom() {
        // This is 0 until a draw with a watermark has computed the rectangle.
        return (int) drawRect.bottom;
    }

    public interface WaterMarkClickListener {
        void onClick();

        void onRectChanged(Rect rect, Bitmap mark);
    }
}
