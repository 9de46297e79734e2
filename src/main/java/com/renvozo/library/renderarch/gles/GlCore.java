/*
 * Declares a GL backend: it creates window or offscreen render targets, takes those same handles
 * back to make current, swap, set presentation time, query and destroy, and exposes its context
 * through getContextHolder.
 */
package com.renvozo.library.renderarch.gles;

/**
 * A GL context with the surfaces it draws into.
 */
public abstract class GlCore {

    public abstract int querySurface(GlRenderTarget surface, int what);

    public abstract GlRenderTarget createPbufferSurface(int width, int height);

    public abstract GlRenderTarget createWindowSurface(Object surface);

    public abstract void release();

    public abstract void setPresentationTime(GlRenderTarget surface, long nsecs);

    public abstract boolean makeCurrent(GlRenderTarget surface);

    public abstract GlContext getContextHolder();

    public abstract boolean swapBuffers(GlRenderTarget surface);

    public abstract boolean destroySurface(GlRenderTarget surface);
}
