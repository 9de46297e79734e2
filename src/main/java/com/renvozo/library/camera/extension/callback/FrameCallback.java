package com.renvozo.library.camera.extension.callback;

import com.renvozo.library.camera.observer.ObserverManager;

/**
 * Orientation of the frames, told by MTCamera.
 */
public interface FrameCallback {

    void bindObserverManager(ObserverManager manager);

    /** The device orientation changed, in degrees (0, 90, 180, 270). */
    void onDeviceOrientationChanged(int orientation);

    /** The display orientation of the camera changed, in degrees. */
    void onDisplayOrientationChanged(int displayOrientation);
}
