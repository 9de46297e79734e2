package com.renvozo.library.camera.d.a;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.library.camera.observer.ObserverManager;

/**
 * The preview's place on screen.
 */
public interface PreviewPlacementListener {

    void bindObserverManager(ObserverManager manager);

    /**
     * @param displayRect     preview rect relative to the picture (0..1)
     * @param previewRect     preview rect on the camera layout, in pixels
     * @param pictureRect     the whole picture on the camera layout, in pixels
     */
    void onPreviewPlaced(RectF displayRect, boolean previewRectChanged, Rect previewRect, boolean pictureRectChanged, Rect pictureRect);
}
