/*
 * Builds watermark bitmaps scaled against a 1080-pixel short side and stamps a watermark file onto
 * a NativeBitmap. It also converts a rectangle given as fractions of an image into a pixel size.
 */
package com.renvozo.oxygen.selfie.helper.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.common.helper.OrientationTracker;

import java.nio.ByteBuffer;

public class WatermarkBitmaps {


    /**
     * Loads the locale watermark through WatermarkManager. For a 720x1280 target the scale is 720
     * / 1080 ≈ 0.667, and for 2160x3840 the scale of 2 is capped at 1. Returns null when the
     * loaded image has zero width or height.
     */
    @Nullable
    public static Bitmap createWatermarkBitmap(int width, int height, int degrees) {
        Bitmap watermark = WatermarkManager.loadWatermark();
        if (watermark.getWidth() > 0 && watermark.getHeight() > 0) {
            // 贴纸一定等比缩放
            float scale = 1.0f * Math.min(width, height) / 1080;
            scale = scale > 1? 1.0f: scale;
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            matrix.setScale(scale, scale);
            // setScale resets the matrix, so the result is scaled first and then rotated by the
            // normalized degrees.
            matrix.postRotate(OrientationTracker.normalizeRotation(degrees));
            Bitmap result = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(),
                    matrix, true);
            // The source is recycled once the transformed copy exists; only the returned bitmap
            // stays usable.
            watermark.recycle();
            return result;
        }
        return null;
    }

    public static void drawWatermark(NativeBitmap bitmap, String location) {
        drawWatermarkFromFile(bitmap, location, false);
    }

    public static void drawWatermarkFromFile(NativeBitmap canvas, String location, boolean strict) {
        // Returns without drawing when the canvas is null or recycled, or when the file cannot be
        // loaded.
        if (canvas == null || canvas.isRecycled())
            return;
        NativeBitmap watermark = MteImageLoader.loadImageFromFileToNativeBitmap(location, 0);
        if (watermark == null || watermark.isRecycled())
            return;
        // 贴纸一定等比缩放
        float scale = 1.0f * Math.min(canvas.getWidth(), canvas.getHeight()) / 1080;
        NativeBitmap scaled = watermark.scale((int) (watermark.getWidth() * scale),
                (int) (watermark.getHeight() * scale)
        );
        watermark.recycle();
        // With this centre, the watermark's top-left lands at x 0 and y canvas height minus its
        // height, so it sits flush in the bottom-left corner.
        int offsetX = scaled.getWidth() / 2;
        int offsetY = canvas.getHeight() - scaled.getHeight() / 2;
        // The watermark is drawn centred on that point over the photo's pixels, which then go back
        // into the canvas image.
        Bitmap photo = canvas.getImage();
        Bitmap mark = scaled.getImage();
        new Canvas(photo).drawBitmap(mark, offsetX - mark.getWidth() / 2, offsetY - mark.getHeight() / 2, null);
        ByteBuffer pixels = ByteBuffer.allocate(photo.getByteCount());
        photo.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer moves the buffer position to the end, so it is rewound first;
        // otherwise the copy back would start reading from the end.
        pixels.rewind();
        canvas.copyPixelsFromBuffer(pixels);
        // The bitmap copy, the watermark image and the scaled native bitmap are temporaries and
        // are released once the pixels are back in the canvas.
        photo.recycle();
        mark.recycle();
        scaled.recycle();
    }

    /**
     * The rect holds fractions of the image, and the result is {width, height}. Note that height
     * comes before width in the parameters. With rect (0.1, 0.2, 0.5, 0.6), width 1000 and height
     * 2000, the result is {500 - 100, 1200 - 400} = {400, 800}. Each edge is truncated separately,
     * and a null rect gives {0, 0}.
     */
    public static int[] computeWatermarkSize(RectF rectF, int height, int width) {
        int[] result = new int[2];
        if(rectF == null)
            return result;
        int left  = (int) (width * rectF.left);
        int top  = (int) (height* rectF.top );
        int right  = (int) (width * rectF.right);
        int bottom = (int) (height* rectF.bottom );

        result[0] = right - left;
        result[1] = bottom - top;
        return result;
    }
}
