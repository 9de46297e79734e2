/*
 * Draws a drop shadow behind the image's displayed bounds by stroking a transparent rectangle with
 * a paint shadow. The rectangle is copied on each bounds change. Shadow radius, offsets and color
 * are reapplied to the paint on every draw, so new values take effect at the next redraw.
 */
package com.renvozo.oxygen.framework.common.widget.dialog.layerimage.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.framework.R;
import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.layer.Layer;

public class ShadowLayer extends Layer<AbsLayerContainer> implements ImageMatrixLayer.OnMatrixChangeListener {


    public static float DEFAULT_RX = 0f;
    public static float DEFAULT_RY = 10f;
    public static float DEFAULT_RADIUS = 10f;
    /**
     * A color resource id that ResourceUtils resolves in the color field initializer; it is public
     * and not final, so changing it before a layer is built changes that layer's default.
     */
    public static int DEFAULT_COLOR = R.color.translucent_black_10;
    // 是否显示阴影
    private boolean enabled = true;
    // 阴影颜色
    private int color = ResourceUtils.getColor(DEFAULT_COLOR);
    // 阴影模糊半径
    private float radius = DEFAULT_RADIUS;
    // 阴影X轴偏移
    private float rx = DEFAULT_RX;
    // 阴影Y轴偏移
    private float ry = DEFAULT_RY;
    // 阴影范围
    private RectF shadowRect;
    // 阴影画笔
    private Paint paint;

    /**
     * 创建一个 {@link ShadowLayer} 对象
     *
     * @param container 容器图层
     */
    public ShadowLayer(@NonNull AbsLayerContainer container) {
        super(container);
        initPaint();
    }

    public void initPaint() {
        // Creates both the rectangle and the paint anew, so calling this again discards the
        // current bounds until the next bounds change.
        shadowRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke itself is transparent, so only the shadow set on the paint shows.
        paint.setColor(Color.TRANSPARENT);
        paint.setShadowLayer(radius, rx, ry, color);
    }

    public void setShadowEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Stores the values only; nothing is redrawn until the container next draws.
     */
    public void setShadow(float radius, float rx, float ry, int color) {
        this.radius = radius;
        this.rx = rx;
        this.ry = ry;
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas) {

        if (enabled && shadowRect != null && paint != null) {
            // The shadow is reapplied here so that values from setShadow reach the paint.
            paint.setShadowLayer(radius, rx, ry, color);
            canvas.drawRect(shadowRect, paint);
        }

        super.draw(canvas);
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
        // set copies the values, so later changes to the caller's rectangle don't move the shadow.
        shadowRect.set(bounds);
    }
}
