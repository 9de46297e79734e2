/*
 * Writes images to a raw cache file and reads them back. The file holds two ints, width then
 * height, followed by the pixel bytes as copyPixelsToBuffer lays them out for ARGB_8888. The
 * NativeBitmap forms go through a temporary Android Bitmap that is recycled afterwards.
 */
package com.renvozo.core.util;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Image caches on disk: width and height, then the raw ARGB_8888 pixels, so that an image comes
 * back exactly as it went in.
 */
public class CacheUtil {

    public static void androidBitmap2Cache(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Other configs are converted so that there are always 4 bytes per pixel, matching the
        // reader; a 100x50 image gives 20000 bytes after an 8-byte header.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocate(argb.getByteCount());
        argb.copyPixelsToBuffer(pixels);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeInt(argb.getWidth());
            out.writeInt(argb.getHeight());
            out.write(pixels.array());
        } catch (IOException ignored) {
        }
    }

    /** The cached image, or null when the file is missing or broken. */
    public static Bitmap cache2AndroidBitmap(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            // Arguments are evaluated left to right, so width is read before height, as they were
            // written. A zero or negative size throws IllegalArgumentException, which the
            // RuntimeException catch turns into null.
            Bitmap bitmap = Bitmap.createBitmap(in.readInt(), in.readInt(), Bitmap.Config.ARGB_8888);
            byte[] pixels = new byte[bitmap.getByteCount()];
            in.readFully(pixels);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void image2cache(NativeBitmap image, String path) {
        if (image != null && !image.isRecycled()) {
            Bitmap bitmap = image.getImage();
            androidBitmap2Cache(bitmap, path);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static NativeBitmap cache2image(String path) {
        Bitmap bitmap = cache2AndroidBitmap(path);
        if (bitmap == null) {
            return null;
        }
        // createBitmap copies the pixels, so the decoded bitmap can be recycled at once.
        NativeBitmap image = NativeBitmap.createBitmap(bitmap);
        bitmap.recycle();
        return image;
    }
}
