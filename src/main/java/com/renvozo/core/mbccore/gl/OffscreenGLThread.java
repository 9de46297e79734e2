/*
 * Runs a GL thread whose EGL context is made current on an offscreen surface, 1280x720 unless
 * sizes are given, so rendering needs no window. The constructor posts a task to the GL handler
 * that creates that surface and makes it current, so tasks posted later run after it. release
 * posts teardown of the surface and then the EGL core, then under mGLLock marks the thread
 * released and quits the looper safely, which still lets the queued teardown run.
 */
package com.renvozo.core.mbccore.gl;

import android.opengl.EGLContext;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class OffscreenGLThread extends GLThread {

    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private EglOffscreenSurface mOffscreenSurface;

    public OffscreenGLThread(@NonNull String name, @NonNull EGLContext parent) {
        this(name, 3, parent);
    }

    public OffscreenGLThread(@NonNull String name, int priority) {
        this(name, priority, null);
    }

    public OffscreenGLThread(@NonNull String name, final int priority, @Nullable EGLContext parent) {
        this(name, priority, parent, WIDTH, HEIGHT);
    }

    /**
     * surfaceWidth and surfaceHeight size only the offscreen surface and are captured by the
     * posted task.
     */
    public OffscreenGLThread(@NonNull String name, final int priority, @Nullable EGLContext parent, final int surfaceWidth, final int surfaceHeight) {
        super(name, priority, parent);
        mGlHandler.post(new Runnable() {
            @Override public void run() {
                mOffscreenSurface = new EglOffscreenSurface(mEglCore, surfaceWidth,
                        surfaceHeight);
                mOffscreenSurface.makeCurrent();
            }
        });
    }

    @Override public void release() {
        synchronized (mGLLock) {
            mGlHandler.post(new Runnable() {
                @Override public void run() {
                    if (mOffscreenSurface != null) {
                        mOffscreenSurface.release();
                        mOffscreenSurface = null;
                    }
                    if (mEglCore != null) {
                        mEglCore.release();
                        mEglCore = null;
                    }
                }
            });
            mHasReleased = true;
            mGlHandlerThread.quitSafely();
        }
    }
}
