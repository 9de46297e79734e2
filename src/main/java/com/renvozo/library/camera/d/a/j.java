package com.renvozo.library.camera.d.a;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.ObserverManager;

import java.util.List;

/**
 * Told when the camera cannot be opened because access to it is refused.
 */
public interface j {

    void bindObserverManager(ObserverManager manager);

    /** Refused without a known cause (the camera permission is missing). */
    void a();

    /** Refused while the listed security programs are installed. */
    void a(List<MTCamera.SecurityProgram> programs);
}
