/*
 * Turns an image file or asset into a NativeBitmap, and writes NativeBitmap or Bitmap images to
 * disk as JPEG. Loading first decodes with a power-of-two sample size chosen from the file's
 * bounds. It then builds one Matrix that finishes the scale to maxLength, rotates by EXIF and
 * mirrors, and applies it in a single createBitmap. Each intermediate Android Bitmap is recycled
 * once NativeBitmap has copied it. Saving goes the other way: the NativeBitmap hands out a fresh
 * Bitmap copy, which is compressed to the file and then recycled.
 */
package com.renvozo.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NativeBitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads images from files (or, for a relative path, from the app's assets) into a NativeBitmap,
 * and saves images as JPEG.
 */
public class MteImageLoader {

    /**
     * @param maxLength the longer side is scaled down to at most this; 0 keeps the full size
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxLength) {
        // Defaults to EXIF rotation on and no mirroring.
        return loadImageFromFileToNativeBitmap(path, maxLength, true, false);
    }

    /**
     * @param rotateByExif turn the image upright as its EXIF orientation says
     * @param mirror       flip it left to right
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxLength, boolean rotateByExif, boolean mirror) {
        Bitmap bitmap = decode(path, maxLength);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The sample size from decode leaves the longer side at or above maxLength, so this scale
        // ends it exactly; a 1500-pixel side with maxLength 1000 gets a factor of 1000/1500, about
        // 0.667.
        float longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxLength > 0 && longer > maxLength) {
            matrix.postScale(maxLength / longer, maxLength / longer);
        }
        // Only an absolute path is a file whose EXIF can be read; an asset image is never rotated.
        if (rotateByExif && path.startsWith("/")) {
            matrix.postRotate(exifDegrees(path));
        }
        // Added after the rotation, so the flip applies to the upright image.
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        // An identity matrix means there is nothing to change, so the extra copy is skipped.
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, and recycling it then would destroy the
            // result.
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        // NativeBitmap.createBitmap copies the pixels, so the decoded bitmap can be recycled right
        // after.
        NativeBitmap result = NativeBitmap.createBitmap(bitmap);
        bitmap.recycle();
        return result;
    }

    private static Bitmap decode(String path, int maxLength) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A relative path is read from assets at full size; any reduction to maxLength happens
        // only through the matrix.
        if (!path.startsWith("/")) {
            try (InputStream in = MteApplication.getInstance().getContext().getAssets().open(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
        }
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        // Doubles the sample size while the smaller result would still reach maxLength. For a 4000
        // side and maxLength 1000: 2000 passes, 1000 passes, 500 stops, leaving 4. With maxLength
        // 0 the loop never runs.
        while (maxLength > 0 && longer / (options.inSampleSize * 2) >= maxLength) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private static int exifDegrees(String path) {
        try {
            // A missing tag reads as normal, and any orientation not listed, such as a flipped
            // one, gives 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality) {
        return saveImageToDisk(bitmap, path, quality, ImageInfo.ImageFormat.JPEG);
    }

    public static boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality, ImageInfo.ImageFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // getImage returns a copy, which is recycled after writing, so the NativeBitmap stays
        // usable.
        Bitmap image = bitmap.getImage();
        boolean saved = saveImageToDisk(image, path, quality, format);
        if (image != null) {
            image.recycle();
        }
        return saved;
    }

    public static boolean saveImageToDisk(Bitmap bitmap, String path, int quality, ImageInfo.ImageFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // A file that cannot be opened or written yields false, as does a false result from
        // compress.
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
