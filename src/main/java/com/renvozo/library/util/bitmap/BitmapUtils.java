/*
 * Bitmap helpers that treat a null or recycled bitmap as unavailable and answer it with null or
 * false instead of touching it. The scale and copy helpers can recycle their source for the
 * caller.
 */
package com.renvozo.library.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loading, scaling, copying and saving of android Bitmaps.
 */
public class BitmapUtils {

    /** Not null and not recycled. */
    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isAvailableBitmap(Bitmap bitmap) { return isAvailable(bitmap); }
    public static boolean isValid(Bitmap bitmap) { return isAvailable(bitmap); }

    public static void recycle(Bitmap bitmap) {
        if (isAvailable(bitmap)) {
            bitmap.recycle();
        }
    }

    /** Whether the file at path decodes as an image of some size. */
    public static boolean isValidImage(String path) {
        // Relies on getImageSize reporting non-positive sides for files that don't decode.
        int[] size = ImageSizeUtils.getImageSize(path);
        return size[0] > 0 && size[1] > 0;
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A bitmap from the app's assets, or null. */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        // The stream is closed by try-with-resources; a missing asset ends in null.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes the file down-sampled by powers of two until it fits maxWidth x maxHeight. */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        int[] size = ImageSizeUtils.getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For 4000x3000 into 1000x1000: 1 gives 4000, 2 gives 2000, and 4 gives 1000x750, which
        // fits, so 4 is used. A non-positive limit or an unreadable file leaves it at 1.
        while (maxWidth > 0 && maxHeight > 0 && (size[0] / options.inSampleSize > maxWidth
                || size[1] / options.inSampleSize > maxHeight)) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scale(Bitmap src, float scale, boolean recycleSource) {
        if (!isAvailable(src)) {
            return null;
        }
        // Sides are clamped to at least 1 because createScaledBitmap rejects zero: 50 pixels
        // scaled by 0.005 rounds to 0 and becomes 1.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(src, width, height, true);
        // createScaledBitmap can return the source itself when the size is unchanged, so the
        // source is recycled only when a new bitmap came back.
        if (recycleSource && result != src) {
            src.recycle();
        }
        return result;
    }

    /** A mutable ARGB_8888 copy. */
    public static Bitmap copy(Bitmap src, boolean recycleSource) {
        if (!isAvailable(src)) {
            return null;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (recycleSource && result != src) {
            src.recycle();
        }
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isAvailable(bitmap)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest; lossless formats ignore it. The stream is closed on
            // return.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
