/*
 * Shows the camera input's frames in an ImageView that it puts behind the other children of the
 * camera layout and sizes to the picture rect. The constructor registers this object as the
 * input's preview target. onCameraLayoutFound then creates the view, onPreviewPlaced passes the
 * display rect to the input and moves the view, and onPreviewBitmap posts each bitmap to the main
 * thread. Placement calls that come before the view exists only update the input.
 */
package com.renvozo.library.camera.component.preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.d.a.CameraLayoutListener;
import com.renvozo.library.camera.d.a.PreviewPlacementListener;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.camera.util.Logger;
import com.renvozo.library.renderarch.arch.input.camerainput.CameraInput;

/**
 * The camera preview: a view in the camera layout, placed over the picture rect, that shows the
 * frames of the camera input.
 */
public class CameraPreview implements CameraLayoutListener, PreviewPlacementListener, CameraInput.PreviewTarget {

    private static final String TAG = "CameraPreview";

    private final CameraInput cameraInput;
    private final boolean debug;
    /**
     * Bitmaps may arrive off the main thread, so the view is only touched through this main-looper
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView previewView;
    /**
     * Counts the frames actually set on the view; it is only changed on the main thread and only
     * when debug is on.
     */
    private int shownFrames;

    private CameraPreview(Builder builder) {
        cameraInput = builder.cameraInput;
        debug = builder.debug;
        // Registration happens here, so the input may deliver bitmaps before the layout is found;
        // the posted task then drops the frame because previewView is still null.
        cameraInput.setPreviewTarget(this);
    }

    @Override
    public void bindObserverManager(ObserverManager manager) {
    }

    @Override
    public void onCameraLayoutFound(MTCameraLayout layout) {
        previewView = new ImageView(layout.getContext());
        previewView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Index 0 puts the preview beneath the layout's other children, and the 0x0 size holds
        // until onPreviewPlaced supplies the picture rect.
        layout.addView(previewView, 0, new FrameLayout.LayoutParams(0, 0));
    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout layout, Rect previewRect, Rect pictureRect) {
    }

    @Override
    public void onPreviewPlaced(RectF displayRect, boolean previewRectChanged, Rect previewRect, boolean pictureRectChanged, Rect pictureRect) {
        cameraInput.setDisplayRect(displayRect);
        if (previewView == null) {
            return;
        }
        // The view covers the whole picture rect and FIT_XY stretches each bitmap to it; for
        // example, picture rect (0, 120, 1080, 2040) gives a 1080x1920 view with a top margin of
        // 120.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pictureRect.width(), pictureRect.height());
        params.leftMargin = pictureRect.left;
        params.topMargin = pictureRect.top;
        previewView.setLayoutParams(params);
    }

    @Override
    public void onPreviewBitmap(final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previewView != null) {
                    previewView.setImageBitmap(bitmap);
                    if (debug) {
                        Logger.debug(TAG, "shown frames: " + ++shownFrames);
                    }
                }
            }
        });
    }

    public static class Builder {
        private final CameraInput cameraInput;
        private boolean debug;

        /**
         * @param target      the camera's host
         * @param previewWidth width the host gives the preview
         * @param cameraInput the input whose frames are shown
         */
        public Builder(Object target, int previewWidth, CameraInput cameraInput) {
            this.cameraInput = cameraInput;
        }

        /** Logs each frame shown. */
        public Builder setDebug(boolean debug) {
            // Off unless set here.
            this.debug = debug;
            return this;
        }

        public CameraPreview build() {
            return new CameraPreview(this);
        }
    }
}
