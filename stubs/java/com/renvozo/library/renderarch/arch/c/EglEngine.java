package com.renvozo.library.renderarch.arch.c;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the render arch's EGL engine (GPU): there is no GL context here. Its render thread
 * runs the tasks it is given, and a frame "uploaded" to it becomes a texture handle that the
 * renderers pass along.
 */
public class EglEngine {

    private final RenderThread thread = new RenderThread();
    private boolean keepContext;
    private volatile boolean paused;
    private int textureCount;
    private int targetWidth;
    private int targetHeight;
    private int[] targets;

    /**
     * Whether the GL context is kept while rendering is paused.
     */
    public void setKeepContextOnPause(boolean keepContext) {
        this.keepContext = keepContext;
    }

    /** Starts the render thread. */
    public void start() {
        thread.start();
    }

    /** The thread that preview frames are handled on. */
    public RenderThread getPreviewThread() {
        return thread;
    }

    /** The GL thread. */
    public RenderThread getGlThread() {
        return thread;
    }

    /** Resumes rendering. */
    public void resume() {
        paused = false;
    }

    /** Pauses rendering. */
    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Takes a frame to the GPU; returns the texture handle that stands for it.
     */
    public synchronized int uploadFrame(byte[] nv21, int width, int height) {
        return ++textureCount;
    }

    /**
     * The render targets for frames of this size: source framebuffer, destination framebuffer
     * and destination texture.
     */
    public synchronized int[] renderTargets(int width, int height) {
        if (targetWidth != width || targetHeight != height) {
            targetWidth = width;
            targetHeight = height;
            targets = new int[]{++textureCount, ++textureCount, ++textureCount};
        }
        return targets;
    }

    public static class RenderThread {
        private HandlerThread handlerThread;
        private Handler handler;

        synchronized void start() {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("MTRenderThread");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }

        /** Whether the thread runs. */
        public synchronized boolean isRunning() {
            return handler != null;
        }

        /** Runs the task on the thread after those given before it (callers queue steps in order). */
        public synchronized void runInOrder(Runnable runnable) {
            if (handler != null) {
                handler.post(runnable);
            }
        }

        public synchronized HandlerThread getThread() {
            return handlerThread;
        }
    }
}
