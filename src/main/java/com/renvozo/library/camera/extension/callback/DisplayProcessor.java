package com.renvozo.library.camera.extension.callback;

import com.renvozo.library.camera.observer.ObserverManager;

/**
 * Told when the preview shows its first frame and, while it asks for them, handed the preview
 * frames' data.
 */
public interface DisplayProcessor {

    void bindObserverManager(ObserverManager manager);

    /** Whether the preview frames' data is wanted. */
    boolean wantsPreviewFrames();

    /** A preview frame: NV21 data, width and height. */
    void onPreviewFrame(byte[] data, int width, int height);

    /** The preview shows its first frame. */
    void onFirstFrameShown();
}
