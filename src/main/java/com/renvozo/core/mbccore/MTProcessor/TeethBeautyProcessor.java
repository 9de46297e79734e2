/*
 * Teeth whitening and teeth beautification. whiteProc applies a colour lookup table from a fixed
 * asset path through FilterProcessor.renderLutProc, at full strength for a Bitmap and 0.6 for a
 * NativeBitmap. autoTeethBeautyOptim sends native handles for the image, an optional point
 * algorithm and the face data, plus a strength, to native code. For a non-null image, every method
 * logs the image size and the elapsed time. A null image returns false and logs a message.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * @Description 白牙算法
 */
public class TeethBeautyProcessor extends MBCCoreConfigJni {

    /**
     * Asset path of the lookup table, shared by both whiteProc overloads.
     */
    private static final String lut_teeth = "new_beauty/stylize/whiteLut";

    //美白牙齿的接口
    public static boolean whiteProc(Bitmap originBmp) {
        long start = System.currentTimeMillis();
        boolean ret = false;
        if (originBmp != null){
            // Strength 1.0 applies the table fully to the Bitmap.
            ret = FilterProcessor.renderLutProc(originBmp, lut_teeth, 1.0f);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore TeethBeautyProcessor(" + originBmp.getWidth() + "*" + originBmp.getHeight() + ") use" + (end - start) + " ms");
        }else {
            NDebug.e(NDebug.TAG, "ERROR:TeethBeautyProc whiteProc,input image is null");
        }
        return ret;
    }
    public static boolean whiteProc(NativeBitmap originBmp) {
        long start = System.currentTimeMillis();
        boolean ret = false;
        if (originBmp != null){
            // The NativeBitmap form blends the table at 0.6, weaker than the Bitmap form's 1.0.
            ret = FilterProcessor.renderLutProc(originBmp, lut_teeth, 0.6f);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore TeethBeautyProcessor(" + originBmp.getWidth() + "*" + originBmp.getHeight() + ") use" + (end - start) + " ms");
        }else {
            NDebug.e(NDebug.TAG, "ERROR:TeethBeautyProc whiteProc,input image is null");
        }
        return ret;
    }
    private static native boolean nativeAutoTeethBeautyOptim(long origin, long pointAlgorithm, long faceData, float teethBeautify);
    //teethBeautify:美牙强度
    //pointAlgorithm可传null，此时向底层传0
    public static boolean autoTeethBeautyOptim(NativeBitmap origin, InterFacePoint pointAlgorithm, FaceData faceData, float teethBeautify) {
        boolean success = false;
        // Timing and the size log happen only when an image is present.
        if (origin != null) {
            long startTime = System.currentTimeMillis();
            // A null pointAlgorithm becomes handle 0. faceData has no null check here, so callers
            // must supply one.
            success = nativeAutoTeethBeautyOptim(origin.nativeInstance(), pointAlgorithm == null ? 0 :pointAlgorithm.nativeInstance() , faceData.nativeInstance(), teethBeautify);
            long endTime = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore autoTeethBeautyOptim(" + origin.getWidth() + "*" + origin.getHeight() + ") use" + (endTime - startTime) + " ms");
        } else {
            NDebug.i(NDebug.TAG,"effectcore autoTeethBeautyOptim bitmap is null.");
        }
        return success;
    }
}
