/*
 * Static wrappers that send a source image to native drawing code that writes into a destination
 * Bitmap. The source is either an Android Bitmap or a NativeBitmap handle, and each call also
 * carries a position (x, y), a scale, a rotation, an alpha and a keep-alpha flag. The short
 * overloads fill in alpha 1.0f and, where it is missing, keepAlpha false, then forward to one of
 * the two full overloads. Each full overload returns false on a null source or destination;
 * otherwise it times the native call, logs the source size and the elapsed milliseconds, and
 * returns the native result.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MteDrawTextProcessor extends MBCCoreConfigJni {
    /**
     * The NativeBitmap path hands native code the image's long handle, while the _bitmap variant
     * below receives the Java Bitmap object itself; the other arguments keep the same order.
     */
    private static native boolean nativeDrawTextWithMultiply(long bitmapInstance, Bitmap dstBmp, int bmpX, int bmpY, float scaleBmp, float rotateBmp, float alpha, boolean keepAlpha);

    private static native boolean nativeDrawTextWithMultiply_bitmap(Bitmap srcBmp, Bitmap dstBmp, int bmpX, int bmpY, float scaleBmp, float rotateBmp, float alpha, boolean keepAlpha);

    /**
     * Supplies the defaults, so a call with (src, dst, 10, 20, 1f, 0f) runs as the full overload
     * with (src, dst, 10, 20, 1f, 0f, 1.0f, false).
     */
    public static boolean drawTextWithMultiply(Bitmap statckBmp, Bitmap dstBmp, int bmpX, int bmpY, float bmpScale, float bmpRotate) {
        return drawTextWithMultiply(statckBmp, dstBmp, bmpX, bmpY, bmpScale, bmpRotate, 1.0f, false);
    }

    public static boolean drawTextWithMultiply(Bitmap statckBmp, Bitmap dstBmp, int bmpX, int bmpY, float bmpScale, float bmpRotate, float alpha, boolean keepAlpha) {
        // The null check runs before timing starts, so a rejected call logs only the error line
        // and writes no timing line.
        if (statckBmp == null || dstBmp == null) {
            NDebug.e(NDebug.TAG, "ERROR: srcBmp or dstBmp == null");
            return false;
        }
        long startTime = System.currentTimeMillis();
        boolean ret = nativeDrawTextWithMultiply_bitmap(statckBmp, dstBmp, bmpX, bmpY, bmpScale, bmpRotate, alpha, keepAlpha);
        // The logged size is the source's width and height, not the destination's, and it is read
        // after the native call returns.
        NDebug.i(NDebug.TAG, "effectcore drawTextWithMultiply(" + statckBmp.getWidth() + "*" + statckBmp.getHeight() + ") use" + (System.currentTimeMillis() - startTime) + " ms");
        return ret;
    }

    /**
     * Only alpha is defaulted here to 1.0f; the caller's keepAlpha passes through unchanged.
     */
    public static boolean drawTextWithMultiply(Bitmap statckBmp, Bitmap dstBmp, int bmpX, int bmpY, float bmpScale, float bmpRotate, boolean keepAlpha) {
        return drawTextWithMultiply(statckBmp, dstBmp, bmpX, bmpY, bmpScale, bmpRotate, 1.0f, keepAlpha);
    }

    public static boolean drawTextWithMultiply(NativeBitmap statckBmp, Bitmap dstBmp, int bmpX, int bmpY, float bmpScale, float bmpRotate) {
        return drawTextWithMultiply(statckBmp, dstBmp, bmpX, bmpY, bmpScale, bmpRotate, 1.0f, false);
    }

    /**
     * Same flow as the Bitmap overload, except the source reaches native code as the handle from
     * nativeInstance().
     */
    public static boolean drawTextWithMultiply(NativeBitmap statckBmp, Bitmap dstBmp, int bmpX, int bmpY, float bmpScale, float bmpRotate, float alpha, boolean keepAlpha) {
        if (statckBmp == null || dstBmp == null) {
            NDebug.e(NDebug.TAG, "ERROR: srcBmp or dstBmp == null");
            return false;
        }
        long startTime = System.currentTimeMillis();
        boolean ret = nativeDrawTextWithMultiply(statckBmp.nativeInstance(), dstBmp, bmpX, bmpY, bmpScale, bmpRotate, alpha, keepAlpha);
        NDebug.i(NDebug.TAG, "effectcore drawTextWithMultiply(" + statckBmp.getWidth() + "*" + statckBmp.getHeight() + ") use" + (System.currentTimeMillis() - startTime) + " ms");
        return ret;
    }

    public static boolean drawTextWithMultiply(NativeBitmap statckBmp, Bitmap dstBmp, int bmpX, int bmpY, float bmpScale, float bmpRotate, boolean keepAlpha) {
        return drawTextWithMultiply(statckBmp, dstBmp, bmpX, bmpY, bmpScale, bmpRotate, 1.0f, keepAlpha);
    }
}
