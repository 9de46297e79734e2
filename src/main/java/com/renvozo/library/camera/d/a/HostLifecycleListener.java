/*
 * Host lifecycle events that MTCamera forwards, each with the CameraContainer; onCreate and
 * onViewCreated also get the saved state Bundle, and onSaveInstanceState gets the Bundle to write
 * into.
 */
package com.renvozo.library.camera.d.a;

import android.os.Bundle;

import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.observer.ObserverManager;

/**
 * The host's lifecycle, forwarded by MTCamera.
 */
public interface HostLifecycleListener {

    void bindObserverManager(ObserverManager manager);

    void onCreate(CameraContainer container, Bundle savedInstanceState);

    void onViewCreated(CameraContainer container, Bundle savedInstanceState);

    void onSaveInstanceState(CameraContainer container, Bundle outState);

    void onStart(CameraContainer container);

    void onResume(CameraContainer container);

    void onPause(CameraContainer container);

    void onStop(CameraContainer container);

    void onDestroy(CameraContainer container);
}
