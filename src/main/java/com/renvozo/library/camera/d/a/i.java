package com.renvozo.library.camera.d.a;

import android.graphics.Rect;

import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.observer.ObserverManager;

/**
 * The camera layout of the host.
 */
public interface i {

    void bindObserverManager(ObserverManager manager);

    /** The camera layout was found in the host's view. */
    void a(MTCameraLayout layout);

    /** The preview rect on the layout changed. */
    void a(MTCameraLayout layout, Rect previewRect, Rect displayRect);
}
