package com.renvozo.library.camera.d.a;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.ObserverManager;

/**
 * Camera state callbacks, called by MTCamera on the main thread.
 */
public interface k {

    void bindObserverManager(ObserverManager manager);

    /** onCameraOpenSuccess */
    void a(MTCamera camera, MTCamera.CameraInfo info);

    /** onCameraOpenFailed */
    void a(String error);

    /** onCameraError */
    void b(String error);

    /** beforeCameraStartPreview */
    void a(MTCamera.CameraInfo info);

    /** afterCameraStartPreview */
    void j();

    /** onFirstFrameAvailable */
    void h();

    /** beforeCameraStopPreview */
    void k();

    /** afterCameraStopPreview */
    void l();

    /** beforeSwitchCamera */
    void m();

    /** afterSwitchCamera */
    void n();

    /** beforeAspectRatioChanged */
    void a(MTCamera.AspectRatio oldAspectRatio, MTCamera.AspectRatio newAspectRatio);

    /** afterAspectRatioChanged */
    void a(MTCamera.AspectRatio newAspectRatio);

    /** beforeCameraClose */
    void o();

    /** afterCameraClose */
    void p();

    /** onCameraReleased, after the host is destroyed */
    void i();
}
