/*
 * Wraps two native calls that take a source image, a destination android Bitmap, a face data
 * handle and an int value, and return the native boolean. A null argument skips native and yields
 * false.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class FaceNeckBrightnessProcessor {
    /**
     * Returns the native call's boolean result, or false when the native call is skipped.
     */
    public static boolean faceNeckBrightness(Bitmap bmp, Bitmap dstBmp, FaceData data, int infValue225) {
        if (!(bmp == null || dstBmp == null || data == null)) {
            return nativeFaceNeckBrightness_bitmap(bmp, dstBmp, data.nativeInstance(), infValue225);
        }
        return false;
    }

    /**
     * The source is passed as its native handle. The destination stays an android Bitmap in both
     * variants.
     */
    public static boolean faceNeckBrightness(NativeBitmap bmp, Bitmap dstBmp, FaceData data, int infValue224) {
        if (!(bmp == null || dstBmp == null || data == null)) {
            return nativeFaceNeckBrightness(bmp.nativeInstance(), dstBmp, data.nativeInstance(), infValue224);
        }
        return false;
    }

    private static native boolean nativeFaceNeckBrightness(long nativeBitmap, Bitmap dstBitmap, long faceData, int value);

    private static native boolean nativeFaceNeckBrightness_bitmap(Bitmap bitmap, Bitmap dstBitmap, long faceData, int value);
}
