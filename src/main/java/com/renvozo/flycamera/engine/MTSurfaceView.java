/*
 * A surface view that tells one optional listener when it is attached to or detached from a
 * window, each time before the parent class handles the event.
 */
package com.renvozo.flycamera.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MTSurfaceView extends SurfaceView {

    public interface SurfaceViewLifecycleListener {
        void onAttached();

        void onDetached();
    }

    /**
     * A single slot: setting a listener replaces the old one, and null stops the callbacks.
     */
    private SurfaceViewLifecycleListener lifecycleListener;

    public MTSurfaceView(Context context) {
        this(context, null);
    }

    public MTSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        if (lifecycleListener != null) {
            lifecycleListener.onAttached();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (lifecycleListener != null) {
            lifecycleListener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    public void setOnSurfaceViewLifecycleListener(SurfaceViewLifecycleListener listener) {
        this.lifecycleListener = listener;
    }
}
