/*
 * Lets another thread render with a shared EGL load context. The constructor must run on a thread
 * where an EGL context is current: it records that context and its display, then creates a 1x1
 * pbuffer from the given config, because EGL10 needs a surface to bind. bindLoadContext makes the
 * load context current on the calling thread. dispose destroys only the pbuffer and leaves both
 * contexts alone.
 */
package com.renvozo.mtmvcore.application;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

// OpenGL and Context for other thread
public class EGLContextDelegate {

  private EGL10 egl;
  private EGLConfig eglConfig;
  private EGLSurface eglLoadSurface;
  private EGLContext eglLoadContext;
  private EGLContext eglMainContext;
  private EGLDisplay eglDisplay;

  public EGLContextDelegate(EGL10 egl, EGLContext loadContext, EGLConfig config) {
    this.egl = egl;
    eglConfig = config;
    eglLoadContext = loadContext;
    eglMainContext = egl.eglGetCurrentContext();
    eglDisplay = egl.eglGetCurrentDisplay();
    // For EGL10 only, must create a surface to bind for other opengl thread
    //createPbufferSurface
    int[] attribList1 = {
        EGL10.EGL_WIDTH, 1,
        EGL10.EGL_HEIGHT, 1,
        EGL10.EGL_NONE
    };
    eglLoadSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList1);
  }

  public void bindLoadContext() {
    egl.eglMakeCurrent(eglDisplay, eglLoadSurface, eglLoadSurface, eglLoadContext);
  }

  public void bindMainContext() {
  }

  public void dispose() {
    egl.eglDestroySurface(eglDisplay, eglLoadSurface);
  }
}
