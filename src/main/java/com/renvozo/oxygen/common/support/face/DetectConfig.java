package com.renvozo.oxygen.common.support.face;

import android.support.annotation.NonNull;

import com.renvozo.core.mbccore.face.MBCFaceConstant;

/**
 * Supplies the mode and smoothing threshold that initDetector reads before configuring the
 * detector.
 */
public interface DetectConfig {
    /**
     * @return the detector mode
     */
    @NonNull
    @MBCFaceConstant.FaceDetectMode
    int getDetectMode();

    /**
     * @return the smooth threshold
     */
    float getSmoothThreshold();
}
