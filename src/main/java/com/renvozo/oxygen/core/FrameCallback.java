/*
 * Declares the callbacks that a camera frame pipeline delivers to its consumer. They cover
 * lifecycle and pause events, changes to preview size, orientation, scale, matrix and crop region,
 * raw frame bytes, face data, the aspect-ratio types from ConfirmPreviewRatioUtil, and touch
 * points.
 */
package com.renvozo.oxygen.core;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.face.ext.MTFaceData;

public interface FrameCallback {
    void onCreate();
    void onStart();
    void onRelease();
    void onPreviewSizeChanged(int width, int height);

    void onFrameData(byte[] bData, int length, int width, int height, int degree, Rect rect);
    void onScaleChanged(float x, float y, int degree);

    void onMatrixUpdated(float[] matrix);

    void onOrientationChanged(int degree);

    void onRegionChanged(int left, int top, int right, int bottom, int linesize, int heightSize);
    void onOutputSizeChanged(int height, int width);
    void onRectChanged(Rect srcRect, RectF dstRect);
    /**
     * This is the one callback that returns a value. It receives the input texture, its size and
     * rotation, plus output texture and framebuffer IDs, and reports an int result.
     */
    int processFrame(int textureID, int width, int height, int degree, int outTextureID, int outFboID);

    void onFrameTypeChanged(int frameType);
    void onFaceDataUpdated(MTFaceData faceData);

    void onPreviewRatioChanged(ConfirmPreviewRatioUtil.PreviewRatioTypeEnum type);
    void onRatioConfirmed(boolean isComplete, ConfirmPreviewRatioUtil.PreviewRatioTypeEnum type);

    void onPausedChanged(boolean pause);

    void onPointMoved(float x, float y, int previewWidth);
    void onPointReleased(float x, float y, int previewWidth);

}
