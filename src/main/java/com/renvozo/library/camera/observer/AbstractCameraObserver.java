/*
 * An observer base that keeps the ObserverManager passed to bindObserverManager so subclasses can
 * reach the other parts; getObserverManager returns null before binding.
 */
package com.renvozo.library.camera.observer;

/**
 * Keeps the ObserverManager the camera binds.
 */
public abstract class AbstractCameraObserver implements CameraObserver {

    private ObserverManager observerManager;

    @Override
    public void bindObserverManager(ObserverManager manager) {
        this.observerManager = manager;
    }

    public ObserverManager getObserverManager() {
        return observerManager;
    }
}
