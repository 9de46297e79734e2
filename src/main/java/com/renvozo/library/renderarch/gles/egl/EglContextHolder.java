package com.renvozo.library.renderarch.gles.egl;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import com.renvozo.library.renderarch.gles.GlContext;

/**
 * The EGL context of an EglCore; empty until one is set and after clear.
 */
public class EglContextHolder implements GlContext {
    private EGLContext context = EGL14.EGL_NO_CONTEXT;

    public EGLContext getContext() {
        return context;
    }

    public void setContext(EGLContext context) {
        this.context = context;
    }

    public boolean isEmpty() {
        return context == null || context == EGL14.EGL_NO_CONTEXT;
    }

    public void clear() {
        context = EGL14.EGL_NO_CONTEXT;
    }
}
