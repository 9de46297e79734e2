/*
 * Declares flash, aspect ratio and reset operations for a camera, with the ratio given as
 * CameraDelegater's aspect ratio enum.
 */
package com.renvozo.oxygen.selfie.contract.base;

import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;

public interface CameraControl {
    boolean isFlashOn();

    void setFlashMode(int mode);

    void setAspectRatio(CameraDelegater.AspectRatioEnum ratio);

    void reset();
}
