package com.renvozo.library.camera.d.a;

import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.renderarch.arch.d.a.PreviewFrame;

/**
 * Preview frames, from the camera input's preview thread.
 */
public interface PreviewFrameListener {

    void bindObserverManager(ObserverManager manager);

    /** One preview frame with its image and detection results. */
    void onPreviewFrame(PreviewFrame frame);

    /** The preview renderer started. */
    void onRendererStarted();

    /** The preview renderer stopped. */
    void onRendererStopped();
}
