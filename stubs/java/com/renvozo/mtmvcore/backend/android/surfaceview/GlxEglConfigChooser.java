/*
 * Asks EGL for one config matching these attributes; a failed call or no match yields null.
 */
package com.renvozo.mtmvcore.backend.android.surfaceview;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Stand-in for the GL backend's config chooser: the first ES 2.0 config with the given bits.
 */
public class GlxEglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private final int[] attributes;

    public GlxEglConfigChooser(int r, int g, int b, int a, int depth, int stencil, int numSamples) {
        attributes = new int[]{EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
                EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_SAMPLES, numSamples, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        return egl.eglChooseConfig(display, attributes, configs, 1, count) && count[0] > 0 ? configs[0] : null;
    }
}
