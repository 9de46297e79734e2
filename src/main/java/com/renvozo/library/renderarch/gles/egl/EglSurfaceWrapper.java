package com.renvozo.library.renderarch.gles.egl;

import android.opengl.EGLSurface;

import com.renvozo.library.renderarch.gles.GlRenderTarget;

/**
 * An EGL surface as a render target of EglCore.
 */
public class EglSurfaceWrapper implements GlRenderTarget {
    private final EGLSurface eglSurface;

    public EglSurfaceWrapper(EGLSurface eglSurface) {
        this.eglSurface = eglSurface;
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }
}
