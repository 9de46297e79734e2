package com.renvozo.library.camera.observer;

/**
 * A part added to MTCamera; the camera binds its ObserverManager before any other callback.
 */
public interface CameraObserver {

    void bindObserverManager(ObserverManager manager);
}
