/*
 * Runs native glasses detection on a source bitmap with face data and interpolated face points,
 * and returns a new NativeBitmap holding the result.
 */
package com.renvozo.core.mbccore.Classifier;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class MTGlassesDetector extends MBCCoreConfigJni {
    /**
     * 检测,是否有眼镜,返回一个包含结果的NativeBitmap
     */
    public static NativeBitmap glassesDetector(NativeBitmap src, boolean needDetectGlasses[], FaceData faceData, InterFacePoint facePoint) {
        // If any of the four inputs is null, no native call is made and null is returned.
        if (src != null && faceData != null && facePoint != null && needDetectGlasses != null) {
            final NativeBitmap dest = NativeBitmap.createBitmap();
            // The boolean from the native call is not used, so dest is returned whatever it
            // reports.
            nativeDetectGlasses(src.nativeInstance(), dest.nativeInstance(), needDetectGlasses, faceData.nativeInstance(), facePoint.nativeInstance());
            return dest;
        } else {
            return null;
        }
    }


    /** 检测,是否有眼镜 */
    private static native boolean nativeDetectGlasses(long src, long dest, boolean[] needDetectGlasses, long faceData,
                                                      long facePoint);
}
