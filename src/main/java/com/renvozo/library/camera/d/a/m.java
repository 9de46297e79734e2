package com.renvozo.library.camera.d.a;

import android.os.Bundle;

import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.observer.ObserverManager;

/**
 * The host's lifecycle, forwarded by MTCamera.
 */
public interface m {

    void bindObserverManager(ObserverManager manager);

    /** onCreate */
    void a(CameraContainer container, Bundle savedInstanceState);

    /** onViewCreated */
    void b(CameraContainer container, Bundle savedInstanceState);

    /** onSaveInstanceState */
    void c(CameraContainer container, Bundle outState);

    /** onStart */
    void a(CameraContainer container);

    /** onResume */
    void b(CameraContainer container);

    /** onPause */
    void c(CameraContainer container);

    /** onStop */
    void d(CameraContainer container);

    /** onDestroy */
    void e(CameraContainer container);
}
