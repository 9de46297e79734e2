/*
 * Makes rounded-corner copies of bitmaps. It draws an opaque mask shape into a new transparent
 * ARGB_8888 bitmap, then draws the source over it with SRC_IN, so only pixels under the mask
 * remain. clipBitmap picks the mask by shape code. Each draw helper pairs a plain rectangle over
 * the square side with a rounded rectangle over the rounded side. toRoundBitmap is a four-corner
 * variant that can recycle its source. getCenterCropRect computes a centred rectangle with a
 * requested aspect ratio inside another rectangle.
 */
package com.renvozo.oxygen.framework.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;

public class BitmapShapeUtils {
    /**
     * 返回一个剪裁过的bitmap
     *
     * @param shape  圆角位置类型：547120上边，647120左边，747120右边，847120下边，947120右上角，其他为四角圆角
     * @param bitmap 这个bitmap用于填充到将要裁剪好的空的bitmap中
     * @param round  圆角半径
     * @return 裁剪后的bitmap，出错时返回原bitmap
     */
    public static Bitmap clipBitmap(int shape, Bitmap bitmap, int round) {
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            // The output has the same size as the source, so the src and dst rectangles below are
            // identical.
            Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            final int color = Color.BLACK;
            // Color.TRANSPARENT is 0, so this clears to fully transparent; everything outside the
            // mask stays transparent in the result.
            canvas.drawARGB(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The mask colour never appears in the result: SRC_IN keeps the source's colour and
            // uses only the mask's alpha.
            paint.setColor(color);
            if (547120 == shape) {
                drawTopRound(canvas, paint, round, width, height);
            } else if (647120 == shape) {
                drawLeftRound(canvas, paint, round, width, height);
            } else if (747120 == shape) {
                drawRightRound(canvas, paint, round, width, height);
            } else if (847120 == shape) {
                drawBottomRound(canvas, paint, round, width, height);
            } else if (947120 == shape) {
                drawTopRightRound(canvas, paint, round, width, height);
            }else {
                drawFullRound(canvas,paint,round,width,height);
            }
            // The xfermode is set after the mask is drawn, so the mask itself is painted normally
            // and only the source bitmap is combined with it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect src = new Rect(0, 0, width, height);
            Rect dst = src;
            canvas.drawBitmap(bitmap, src, dst, paint);
            return outBitmap;
        } catch (Exception e) {
            // Any failure, including a null source, returns the input unchanged; callers can tell
            // whether clipping happened only by comparing references.
            return bitmap;
        }
    }

    public static boolean isBitmapValid(NativeBitmap bitmap) {
            // False for null or recycled, true otherwise.
            return bitmap == null || bitmap.isRecycled() ? false : true;
    }

    private static void drawFullRound(Canvas canvas, Paint paint, int round, int width, int height) {
        RectF rect = new RectF(0,0, width, height);
        canvas.drawRoundRect(rect, round, round, paint);
    }


    /**
     * 画出左边的圆角。
     *
     * @param canvas
     */
    private static void drawLeftRound(Canvas canvas, Paint paint, int round, int width, int height) {
        // With width 100 and round 10, the rectangle covers x 10..100 and the rounded rectangle
        // covers x 0..20. Its rounded right corners lie under the rectangle, so only the left
        // corners show.
        canvas.drawRect(new Rect(round, 0, width, height), paint);
        RectF rect = new RectF(0, 0, round*2, height);
        canvas.drawRoundRect(rect, round, round, paint);
    }

    /**
     * 画出右边的圆角。
     *
     * @param canvas
     */
    private static void drawRightRound(Canvas canvas, Paint paint, int round, int width, int height) {
        // Mirror of drawLeftRound: the square part covers x 0..width-round and the rounded strip
        // covers the last 2*round pixels.
        canvas.drawRect(new Rect(0, 0, width - round, height), paint);
        RectF rect = new RectF(width - round * 2, 0, width, height);
        canvas.drawRoundRect(rect, round, round, paint);
    }

    /**
     * 画出上边的圆角。
     *
     * @param canvas
     */
    private static void drawTopRound(Canvas canvas, Paint paint, int round, int width, int height) {
        // With height 80 and round 10, the rectangle covers y 10..80 and the rounded strip covers
        // y 0..20, so only the top corners stay round.
        canvas.drawRect(new Rect(0, round, width, height), paint);
        RectF rect = new RectF(0, 0, width, round * 2);
        canvas.drawRoundRect(rect, round, round, paint);
    }

    /**
     * 画出右上角的圆角。
     *
     * @param canvas
     */
    private static void drawTopRightRound(Canvas canvas, Paint paint, int round, int width, int height) {
        // The rounded rectangle extends to 2*height, below the canvas. With width 100, height 80
        // and round 10 it covers x 80..100, y 0..160, so its bottom corners fall off the bitmap
        // and only the top-right corner is rounded.
        canvas.drawRect(new Rect(0, 0, width - round, height), paint);
        RectF rect = new RectF(width - round * 2, 0, width, height * 2);
        canvas.drawRoundRect(rect, round, round, paint);
    }

    /**
     * 画出下边的圆角。
     *
     * @param canvas
     */
    private static void drawBottomRound(Canvas canvas, Paint paint, int round, int width, int height) {
        // The square part covers y 0..height-round and the rounded strip covers the last 2*round
        // rows, leaving only the bottom corners round.
        canvas.drawRect(new Rect(0, 0, width, height - round), paint);
        RectF rect = new RectF(0, height - round * 2, width, height);
        canvas.drawRoundRect(rect, round, round, paint);
    }

    /**
     * 返回四角圆角的bitmap
     *
     * @param bitmap        原bitmap
     * @param round         圆角半径
     * @param recycleBitmap 是否回收原bitmap
     * @return 圆角bitmap，出错时可能为null
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int round, boolean recycleBitmap) {
        Bitmap output = null;
        try {
            // A null source throws here; the exception is logged and output stays null.
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight());
            RectF rectF = new RectF(rect);
            float roundPx = round;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // An opaque mask colour; as in clipBitmap, only its alpha affects the result.
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            // Recycling happens after drawBitmap has read the pixels. If an exception occurs
            // earlier, the source is not recycled.
            if (recycleBitmap)
                com.renvozo.library.util.bitmap.BitmapUtils.recycle(bitmap);
        } catch (Exception e) {
            Debug.d(e);
        }

        // Null if the bitmap could not be created; if a later step fails, the output may be only
        // partly drawn.
        return output;
    }

    /**
     * 获取指定比例位图区域中间的裁剪区域
     *
     * @param originRect 原始区域矩形
     * @param px         期望像素宽度
     * @param py         期望像素高度
     * @return 区域矩阵
     */
    public static Rect getCenterCropRect(Rect originRect, int px, int py) {
        // Float division, so py of 0 gives an infinite ratio rather than an exception.
        float expectRatio = px * 1f / py;
        int originWidth = originRect.width();
        int originHeight = originRect.height();
        float originRatio = originWidth * 1f / originHeight;

        // A source narrower than the target keeps its width and loses height; otherwise it keeps
        // its height and loses width. For a 400x300 rect and px=py=1, the ratio 1.33 is at least
        // 1, so the width becomes 300 and the result is (50, 0, 350, 300).
        if (originRatio < expectRatio)//originRatio小，expectRatio大
        {
            originHeight = (int) (originWidth / expectRatio + 0.5f);
        } else {
            originWidth = (int) (originHeight * expectRatio + 0.5f);
        }
        // Rounding by +0.5 can overshoot the source by a pixel, so both sides are clamped to the
        // original size.
        originWidth = originWidth > originRect.width() ? originRect.width() : originWidth;
        originHeight = originHeight > originRect.height() ? originRect.height() : originHeight;

        RectF rect = new RectF();
        rect.left = originRect.centerX();
        rect.top = originRect.centerY();
        rect.right = rect.left;
        rect.bottom = rect.top;
        // A negative inset grows the zero-size rectangle at the centre outward by half the size in
        // each direction.
        rect.inset(-(originWidth/2f),-(originHeight/2f));

        Rect cropRect = new Rect();
        // Each edge is rounded to the nearest integer.
        rect.round(cropRect);
        return cropRect;
    }
}
