/*
 * Callbacks that MTCamera calls on the main thread across the camera's life: open or failure,
 * start and stop of preview, camera switches, aspect-ratio changes, closing and release. Most
 * steps come in before/after pairs, so a listener can act on both sides of a change.
 */
package com.renvozo.library.camera.d.a;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.ObserverManager;

/**
 * Camera state callbacks, called by MTCamera on the main thread.
 */
public interface CameraStateCallback {

    void bindObserverManager(ObserverManager manager);

    void onCameraOpenSuccess(MTCamera camera, MTCamera.CameraInfo info);

    void onCameraOpenFailed(String error);

    void onCameraError(String error);

    void beforeCameraStartPreview(MTCamera.CameraInfo info);

    void afterCameraStartPreview();

    void onFirstFrameAvailable();

    void beforeCameraStopPreview();

    void afterCameraStopPreview();

    void beforeSwitchCamera();

    void afterSwitchCamera();

    /**
     * Gets both the old and the new ratio, while the after call gets only the new one.
     */
    void beforeAspectRatioChanged(MTCamera.AspectRatio oldAspectRatio, MTCamera.AspectRatio newAspectRatio);

    void afterAspectRatioChanged(MTCamera.AspectRatio newAspectRatio);

    void beforeCameraClose();

    void afterCameraClose();

    /** After the host is destroyed. */
    void onCameraReleased();
}
