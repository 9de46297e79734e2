/*
 * Camera device callbacks that a camera observer receives: opening and its failure, info updates,
 * state changes, preview start and first frame, stop, closing, and each step of taking a picture.
 */
package com.renvozo.library.camera.observer.listener;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.CameraObserver;

/**
 * Camera device events, forwarded by MTCamera.
 */
public interface CameraEventObserver extends CameraObserver {

    void onCameraOpened(MTCamera camera, MTCamera.CameraInfo cameraInfo);

    /**
     * Failures arrive as a String message, not as an exception.
     */
    void onCameraOpenFailed(String error);

    void onCameraInfoUpdated(MTCamera.CameraInfo cameraInfo);

    void onCameraError(String error);

    /**
     * Carries both the old and the new state, so an observer need not track the previous one
     * itself.
     */
    void onStateChanged(MTCamera.CameraState oldState, MTCamera.CameraState newState);

    void onStateReady(MTCamera.CameraState state);

    void onPreviewStart();

    void onFirstFrameAvailable();

    void onPreviewStop();

    void onCameraClosing();

    void onCameraClosed();

    void onBeforeTakePicture();

    void onShutter();

    void onAfterTakePicture();

    void onTakePictureFailed();
}
