/*
 * Turns each image Glide hands it into a centred circular crop with a coloured ring drawn just
 * inside the circle's edge. The constructor converts the ring width from dp to pixels and builds
 * one stroke paint that every later call reuses. The transform step passes the source to
 * circleCrop, which cuts a centred square, fills a circle with it through a bitmap shader, and
 * then strokes the ring.
 */
package com.renvozo.oxygen.framework.common.widget.circle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 自定义Glide剪切变换，实现圆形边框
 */
public class CircleBorderTransform extends BitmapTransformation {

    /**
     * 外圆边框宽度
     */
    private float borderWidth;
    /**
     * 外圆边框画笔
     */
    private Paint borderPaint;

    /**
     * CircleBorderTransform
     *
     * @param borderWidthDp 外圆边框宽度，dp值
     * @param borderColor   外圆边框颜色
     */
    public CircleBorderTransform(int borderWidthDp, int borderColor) {
        // The dp value is scaled by the system display density, so at density 2 a width of 3
        // becomes 6 pixels.
        final float densityScale = Resources.getSystem().getDisplayMetrics().density;
        this.borderWidth = densityScale * borderWidthDp;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored, so the output size depends only on the
        // source size and the border width.
        return circleCrop(pool, bitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        //空方法
    }

    /**
     * 将图片裁剪为圆形，并绘制边框
     *
     * @param pool   位图池
     * @param source 原图
     * @return 裁剪后的圆形图片，原图为空时返回null
     */
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        // Example: for a 200x100 source with a border of 6 px, the edge is 100 - 3 = 97, and the
        // crop starts at (51, 1).
        int destMinEdge = (int) (Math.min(sourceWidth, sourceHeight) - borderWidth / 2); //stroke width = borderWidth
        Bitmap squared = Bitmap.createBitmap(source, (sourceWidth - destMinEdge) / 2, (sourceHeight - destMinEdge) / 2, destMinEdge, destMinEdge);
        Bitmap result = pool.get(destMinEdge, destMinEdge, Bitmap.Config.ARGB_8888);
        if (result == null) result = Bitmap.createBitmap(destMinEdge, destMinEdge, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        final BitmapShader paintShader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);  //实例化着色器，shader是着色器
        paint.setShader(paintShader);  //将着色器应用到画笔
        paint.setAntiAlias(true);
        float radius = destMinEdge / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (borderPaint != null) {
            // The stroke is centred on its radius, so pulling it in by half the width keeps the
            // ring inside the bitmap. With a radius of 48.5, the ring spans 42.5 to 48.5.
            float borderRadius = radius - borderWidth / 2;
            canvas.drawCircle(radius, radius, borderRadius, borderPaint);
        }
        return result;
    }

}
