/*
 * Wraps a pbuffer EGLSurface created on the given EglCore at construction. The surface can be made
 * current on demand and is destroyed on release.
 */
package com.renvozo.core.mbccore.gl;

import android.opengl.EGLSurface;

import com.renvozo.library.renderarch.gles.egl.EglCore;

/**
 * An offscreen (pbuffer) surface of the given size on an EGL core.
 */
public class EglOffscreenSurface {

    private final EglCore eglCore;
    private EGLSurface surface;

    public EglOffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        surface = eglCore.createPbufferEglSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(surface);
    }

    public void release() {
        if (surface != null) {
            eglCore.destroySurface(surface);
            // Clearing the field makes any later release call a no-op.
            surface = null;
        }
    }
}
