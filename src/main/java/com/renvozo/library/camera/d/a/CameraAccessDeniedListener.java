package com.renvozo.library.camera.d.a;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.ObserverManager;

import java.util.List;

/**
 * Told when the camera cannot be opened because access to it is refused.
 */
public interface CameraAccessDeniedListener {

    void bindObserverManager(ObserverManager manager);

    /** Refused without a known cause (the camera permission is missing). */
    void onAccessDenied();

    /** Refused while the listed security programs are installed. */
    void onAccessDeniedBySecurityPrograms(List<MTCamera.SecurityProgram> programs);
}
