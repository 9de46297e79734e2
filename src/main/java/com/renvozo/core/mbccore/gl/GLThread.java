package com.renvozo.core.mbccore.gl;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;

import com.renvozo.library.renderarch.gles.egl.EglContextHolder;
import com.renvozo.library.renderarch.gles.egl.EglCore;

/**
 * A thread with its own EGL context (sharing the parent's when one is given), made on the thread
 * before any task posted to mGlHandler runs.
 */
public class GLThread {

    protected final Object mGLLock = new Object();
    protected final HandlerThread mGlHandlerThread;
    protected final Handler mGlHandler;
    protected EglCore mEglCore;
    protected volatile boolean mHasReleased;

    public GLThread(String name, int priority, final EGLContext parent) {
        mGlHandlerThread = new HandlerThread(name, priority);
        mGlHandlerThread.start();
        mGlHandler = new Handler(mGlHandlerThread.getLooper());
        mGlHandler.post(new Runnable() {
            @Override public void run() {
                EglContextHolder shared = null;
                if (parent != null) {
                    shared = new EglContextHolder();
                    shared.setContext(parent);
                }
                mEglCore = new EglCore(shared, 0);
            }
        });
    }

    /**
     * Releases the EGL context on the thread, then lets the thread end after its pending tasks.
     */
    public void release() {
        synchronized (mGLLock) {
            mGlHandler.post(new Runnable() {
                @Override public void run() {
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
