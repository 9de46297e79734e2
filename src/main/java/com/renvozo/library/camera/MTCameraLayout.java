/*
 * A FrameLayout that sends its touches to the attached MTCamera with a copy of the gesture's down
 * event, stores the preview rect it is given, and asks the camera to lay out the preview again
 * when its size changes. Until setCamera is called, touches go to the plain FrameLayout handling
 * and size changes reach no camera.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The host's view that holds the camera preview. It hands its touches to the camera and keeps
 * the preview rect the camera lays out.
 */
public class MTCameraLayout extends FrameLayout {

    private MTCamera camera;
    /**
     * setPreviewRect copies into this instance and getPreviewRect returns a copy, so no caller
     * ever holds the stored rect.
     */
    private final Rect previewRect = new Rect();
    private MotionEvent downEvent;

    public MTCameraLayout(Context context) {
        super(context);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    void setPreviewRect(Rect rect) {
        previewRect.set(rect);
    }

    public Rect getPreviewRect() {
        return new Rect(previewRect);
    }

    /**
     * Whether the point of this layout lies in the preview.
     */
    public boolean isInPreviewArea(float x, float y) {
        // The casts truncate, so point (10.9, 5.2) tests pixel (10, 5); Rect.contains leaves out
        // the right and bottom edges.
        return previewRect.contains((int) x, (int) y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (camera != null) {
            camera.layoutPreview();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (camera == null) {
            return super.onTouchEvent(event);
        }
        // A copy is kept because the framework may reuse the event object; an older copy is
        // recycled first, so a down that arrives without an earlier up does not leak it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = MotionEvent.obtain(event);
        }
        camera.dispatchTouchEvent(event, downEvent);
        // The copy is released only after dispatch, so the camera still gets it together with the
        // up or cancel.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = null;
        }
        // Returning true whenever a camera is set keeps this layout receiving the rest of the
        // gesture.
        return true;
    }
}
