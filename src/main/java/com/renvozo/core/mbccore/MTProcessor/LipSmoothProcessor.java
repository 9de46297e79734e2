/*
 * Applies native lip smoothing of strength lipValue to an Android Bitmap or a NativeBitmap, with
 * optional face data and interpolated face points. Both overloads follow the same path: a null
 * image is logged and returns false. Otherwise native handles are passed, with 0 standing for a
 * null face input, and the call is timed and logged.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class LipSmoothProcessor extends MBCCoreConfigJni {
    private static native boolean nativeLipSmooth_bitmap(Bitmap bitmap, long facedata, long facePoint, float lipValue);

    private static native boolean nativeLipSmooth(long inputbmp, long facedata, long facePoint, float lipValue);

    /**
     * 嘴唇平滑
     *
     * @param bitmap
     * @param facedata
     * @param lipValue
     */
    public static boolean lipSmooth(Bitmap bitmap, FaceData facedata, InterFacePoint mFacePoint, float lipValue) {

        boolean rst = false;
        if (null != bitmap) {
            long start = System.currentTimeMillis();
            // A null FaceData or InterFacePoint becomes handle 0 rather than an error. The Java
            // Bitmap object itself goes to native code.
            rst = nativeLipSmooth_bitmap(bitmap, (facedata == null ? 0 : facedata.nativeInstance()), (mFacePoint == null ? 0 : mFacePoint.nativeInstance()), lipValue);
            long endTime = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore lipSmooth(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                    + (endTime - start) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore lipSmooth bitmap is null.");
        }
        return rst;
    }

    /**
     * 嘴唇平滑
     *
     * @param bitmap
     * @param facedata
     * @param lipValue
     */
    public static boolean lipSmooth(NativeBitmap bitmap, FaceData facedata, InterFacePoint mFacePoint, float lipValue) {
        boolean rst = false;
        if (null != bitmap) {
            long start = System.currentTimeMillis();
            // Same flow as the Bitmap overload, but the NativeBitmap's handle is sent instead of a
            // Java object.
            rst = nativeLipSmooth(bitmap.nativeInstance(), (facedata == null ? 0 : facedata.nativeInstance()), (mFacePoint == null ? 0 : mFacePoint.nativeInstance()), lipValue);
            long endTime = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore lipSmooth(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                    + (endTime - start) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore lipSmooth bitmap is null.");
        }
        return rst;
    }
}
