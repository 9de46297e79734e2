/*
 * Wraps native routines that treat dark areas around the eyes. removeBlackEye writes from a source
 * image into a destination Bitmap. autoRemoveBlackEyeOpt works on one image using face data, face
 * points, crop ratios, a threshold, a ratio and a mode. autoRemoveBlackCircle goes from one
 * NativeBitmap to another. The first two come in Bitmap and NativeBitmap forms, and each method
 * times its native call and logs the source size. The three auto methods are static synchronized,
 * so they lock on the class object and never run at once across threads; removeBlackEye takes no
 * lock.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class RemoveBlackEyeProcessor extends MBCCoreConfigJni {
    private static native boolean nativeRemoveBlackEye(long srcBitmapInstance, Bitmap dstBitmap);

    private static native boolean nativeRemoveBlackEye_bitmap(Bitmap srcBitmap, Bitmap dstBitmap);

    private static native boolean nativeAutoRemoveBlackEyeOpt(long srcBitmapInstance, long pInstance, long facePointInstance, float rightEyeCropRatio, float leftEyeCropRatio, float blackThreshold, float removeRatio, int removeMode);

    private static native boolean nativeAutoRemoveBlackEyeOpt_bitmap(Bitmap srcBitmap, long pInstance, long facePointInstance, float rightEyeCropRatio, float leftEyeCropRatio, float blackThreshold, float removeRatio, int removeMode);

    private static native boolean nativeAutoRemoveBlackCircle(long srcBitmapInstance, long dstBitmapInstance, long facddata, long facePointInstance, float heightRatio, float radius);

    /**
     * Only srcBmp is checked; dstbmp goes to native code exactly as given.
     */
    public static boolean removeBlackEye(Bitmap srcBmp, Bitmap dstbmp) {
        if (srcBmp == null) {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor removeBlackEye,input bitmap is null");
            return false;
        }
        long startTime = System.currentTimeMillis();
        boolean result = nativeRemoveBlackEye_bitmap(srcBmp, dstbmp);
        long costTime = System.currentTimeMillis() - startTime;
        NDebug.i(NDebug.TAG, "effectcore removeBlackEye(" + srcBmp.getWidth() + "*" + srcBmp.getHeight() + ") use" + costTime + " ms");
        return result;
    }

    /**
     * The NativeBitmap form passes the source as its handle; the checks and logging match the
     * Bitmap form.
     */
    public static boolean removeBlackEye(NativeBitmap srcBmp, Bitmap dstbmp) {
        if (srcBmp == null) {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor removeBlackEye,input bitmap is null");
            return false;
        }
        long startTime = System.currentTimeMillis();
        boolean result = nativeRemoveBlackEye(srcBmp.nativeInstance(), dstbmp);
        long costTime = System.currentTimeMillis() - startTime;
        NDebug.i(NDebug.TAG, "effectcore removeBlackEye(" + srcBmp.getWidth() + "*" + srcBmp.getHeight() + ") use" + costTime + " ms");
        return result;
    }

    /**
     * Shares the class lock with the other auto overload and autoRemoveBlackCircle, so a long
     * native run here blocks those calls.
     */
    public static synchronized boolean autoRemoveBlackEyeOpt(Bitmap bitmap, FaceData pCriminalFaceData, InterFacePoint facePointInstance, float rightEyeCropRatio, float leftEyeCropRatio, float blackThreshold, float removeRatio, int removeMode) {
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEyeOpt,input bitmap is null");
            return false;
        } else {
            long startTime1 = System.currentTimeMillis();
            // A null FaceData or InterFacePoint becomes handle 0 instead of being rejected, so
            // native code receives 0 and decides how to proceed.
            boolean result = nativeAutoRemoveBlackEyeOpt_bitmap(bitmap, pCriminalFaceData == null ? 0 : pCriminalFaceData.nativeInstance(), facePointInstance == null ? 0 : facePointInstance.nativeInstance(), rightEyeCropRatio, leftEyeCropRatio, blackThreshold, removeRatio, removeMode);
            long costTime1 = System.currentTimeMillis() - startTime1;
            NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEyeOpt(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + costTime1 + " ms");
            return result;
        }
    }

    public static synchronized boolean autoRemoveBlackEyeOpt(NativeBitmap bitmap, FaceData pCriminalFaceData, InterFacePoint facePointInstance, float rightEyeCropRatio, float leftEyeCropRatio, float blackThreshold, float removeRatio, int removeMode) {
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEyeOpt,input bitmap is null");
            return false;
        } else {
            long startTime1 = System.currentTimeMillis();
            // Uses the same 0 substitution for missing face data or points as the Bitmap overload.
            boolean result = nativeAutoRemoveBlackEyeOpt(bitmap.nativeInstance(), pCriminalFaceData == null ? 0 : pCriminalFaceData.nativeInstance(), facePointInstance == null ? 0 : facePointInstance.nativeInstance(), rightEyeCropRatio, leftEyeCropRatio, blackThreshold, removeRatio, removeMode);
            long costTime1 = System.currentTimeMillis() - startTime1;
            NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEyeOpt(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + costTime1 + " ms");
            return result;
        }
    }

    /**
     * Only srcBitmap is null-checked; the handles of dstBitmap, the face data and the face points
     * are read directly, so all three must be non-null.
     */
    public static synchronized boolean autoRemoveBlackCircle(NativeBitmap srcBitmap, NativeBitmap dstBitmap, FaceData pCriminalFaceData, InterFacePoint facePointInstance, float brightThreshold, float bluringRatio) {
        long costTime;
        // The start time is taken before the null check, but it is used only on the branch that
        // calls native code.
        long startTime = System.currentTimeMillis();
        // Starts as false, so a null source returns false after logging the error.
        boolean result = false;
        if (srcBitmap != null) {
            result = nativeAutoRemoveBlackCircle(srcBitmap.nativeInstance(), dstBitmap.nativeInstance(), pCriminalFaceData.nativeInstance(),
                    facePointInstance.nativeInstance(), brightThreshold, bluringRatio);
            costTime = System.currentTimeMillis() - startTime;
            NDebug.i(NDebug.TAG, "effectcore autoRemoveBlackEyeOpt(" + srcBitmap.getWidth() + "*" + srcBitmap.getHeight() + ") use" + costTime + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:BlackEyeCleanProcessor autoRemoveBlackEyeOpt,input bitmap is null");
        }
        return result;
    }
}
