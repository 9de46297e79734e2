package com.renvozo.library.camera.d.a;

import android.graphics.Rect;

import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.observer.ObserverManager;

/**
 * The camera layout of the host.
 */
public interface CameraLayoutListener {

    void bindObserverManager(ObserverManager manager);

    /** The camera layout was found in the host's view. */
    void onCameraLayoutFound(MTCameraLayout layout);

    /** The preview rect and the whole picture rect on the layout changed. */
    void onPreviewRectChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect);
}
