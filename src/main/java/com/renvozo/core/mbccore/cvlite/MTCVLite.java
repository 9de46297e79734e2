/*
 * Exposes one static wrapper that passes a FaceData's native handle, a face index and a margin
 * value to a native routine and returns its boolean result; nothing is kept between calls.
 */
package com.renvozo.core.mbccore.cvlite;

import com.renvozo.core.mbccore.face.FaceData;

public class MTCVLite {

    public static boolean computeFaceTransParamAndcomputeWarpFAPoints(FaceData faceData,
                                                                      int faceIndex,
                                                                      int marginMaskFADots) {
        // The handle is read through nativeInstance(), so a null faceData throws
        // NullPointerException before any native call.
        return nativeComputeFaceTransParamAndcomputeWarpFAPoints(faceData.nativeInstance(),
                faceIndex,
                marginMaskFADots);
    }

    /**
     * 计算人脸变换参数并计算变形后的人脸点
     */
    private native static boolean nativeComputeFaceTransParamAndcomputeWarpFAPoints(long inputFaceDataHandle,
                                                                                    int faceIndex,
                                                                                    int marginMaskFADots);

}
