/*
 * Lifecycle callbacks that a camera observer receives from its host, each with the
 * CameraContainer; the two creation callbacks also get the saved-state Bundle.
 */
package com.renvozo.library.camera.observer.listener;

import android.os.Bundle;

import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.observer.CameraObserver;

/**
 * The host's lifecycle, forwarded by MTCamera.
 */
public interface ActivityLifecycleObserver extends CameraObserver {

    void onCreate(CameraContainer container, Bundle savedInstanceState);

    void onViewCreated(CameraContainer container, Bundle savedInstanceState);

    /**
     * outState is the Bundle that the observer writes into, unlike the two creation callbacks,
     * which read from theirs.
     */
    void onSaveInstanceState(CameraContainer container, Bundle outState);

    void onStart(CameraContainer container);

    void onResume(CameraContainer container);

    void onPause(CameraContainer container);

    void onStop(CameraContainer container);

    void onDestroy(CameraContainer container);
}
