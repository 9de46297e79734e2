/*
 * Two overloads send an image to the native nose-wing routine, as a Bitmap object or as a
 * NativeBitmap handle, together with the face point handle, the face data handle and a float
 * noseKsize. Each checks the image and the points for null, times the native call, and logs the
 * image size and the elapsed milliseconds at debug level before returning the native result.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MteNoseBeautyProcessor extends MBCCoreConfigJni {
    private static native boolean nativeZoomWingOfNose_bitmap(Bitmap srcBmp, long noseMaskInstance, long faceDataInstance, float noseKsize);

    private static native boolean nativeZoomWingOfNose(long srcBmpInstance, long noseMaskInstance, long faceDataInstance, float noseKsize);

    /**
     * faceDataInstance is not part of the null check, yet its handle is read unconditionally, so
     * callers must pass a non-null FaceData.
     */
    public static boolean zoomWingOfNose(Bitmap noseMask, InterFacePoint pointInstance, FaceData faceDataInstance, float noseKsize) {
        if (noseMask == null || pointInstance == null) {
            NDebug.e("ERROR:MteNoseBeautyProcessor zoomWingOfNose bitmap  is null or no face point");
            return false;
        }
        long startTime0 = System.currentTimeMillis();
        // Native code receives the point handle as its second argument and the face data handle as
        // its third.
        boolean ret = nativeZoomWingOfNose_bitmap(noseMask, pointInstance.nativeInstance(), faceDataInstance.nativeInstance(), noseKsize);
        NDebug.d("devuser", "MteNoseBeautyProcessor zoomWingOfNose (" + noseMask.getWidth() + "," + noseMask.getHeight() + ") use " + (System.currentTimeMillis() - startTime0) + "ms");
        return ret;
    }

    /**
     * Same flow as the Bitmap overload, but the image reaches native code as its long handle.
     */
    public static boolean zoomWingOfNose(NativeBitmap noseMask, InterFacePoint pointInstance, FaceData faceDataInstance, float noseKsize) {
        if (noseMask == null || pointInstance == null) {
            NDebug.e("ERROR:MteNoseBeautyProcessor zoomWingOfNose bitmap  is null or no face point");
            return false;
        }
        long startTime0 = System.currentTimeMillis();
        boolean ret = nativeZoomWingOfNose(noseMask.nativeInstance(), pointInstance.nativeInstance(), faceDataInstance.nativeInstance(), noseKsize);
        NDebug.d("devuser", "MteNoseBeautyProcessor zoomWingOfNose (" + noseMask.getWidth() + "," + noseMask.getHeight() + ") use " + (System.currentTimeMillis() - startTime0) + "ms");
        return ret;
    }
}
