/*
 * Serializable camera capture input: front-camera flag, an original and an after preview bitmap,
 * preview face data and device orientation, plus calls that drop either bitmap, optionally
 * recycling it.
 */
package com.renvozo.oxygen.selfie.processor.base;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.face.FaceData;

import java.io.Serializable;

public interface ICameraData extends Serializable {

    boolean isFrontCamera();

    Bitmap getPreviewAfterBitmap();

    Bitmap getPreviewOriginalBitmap();

    FaceData getPreviewFaceData();

    void clearPreviewAfterBitmap(boolean needRecycle);

    void clearPreviewOriginalBitmap(boolean needRecycle);

    /**
     * 设备旋转的角度
     */
    int getDeviceOrientation();

}
