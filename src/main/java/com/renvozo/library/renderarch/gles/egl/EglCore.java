/*
 * Wraps one EGL display, config and context, and turns the abstract GlCore calls into EGL14 calls.
 * The constructor initializes the default display. It tries a GLES 3 context when flag 2 is set,
 * and otherwise, or if that fails, falls back to GLES 2. It keeps the chosen config so every
 * pbuffer and window surface created later matches the context. Each GlRenderTarget overload casts
 * to EglSurfaceWrapper and forwards to its EGLSurface variant, and the context is handed out
 * through the EglContextHolder so another EglCore can share it. release() tears down context and
 * display and resets the fields, while finalize only logs a warning if release() was skipped.
 */
package com.renvozo.library.renderarch.gles.egl;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.util.Log;

import com.renvozo.library.renderarch.gles.GlContext;
import com.renvozo.library.renderarch.gles.GlCore;
import com.renvozo.library.renderarch.gles.GlRenderTarget;
import com.renvozo.library.renderarch.gles.exception.MTEglCheckRuntimeException;

@TargetApi(17)
public class EglCore extends GlCore {

    /**
     * Stays EGL_NO_DISPLAY until the constructor initializes it and again after release();
     * release() and makeCurrent check it to tell whether EGL is set up.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    /**
     * The config the context was created with; both surface factories reuse it so their surfaces
     * are compatible with the context, and it is null after release().
     */
    private EGLConfig config;
    /**
     * Client version actually obtained, 3 or 2; -1 only until the constructor picks one.
     */
    private int glVersion = -1;
    /**
     * Holds the live EGLContext; isEmpty() tells the constructor whether the GLES 3 attempt
     * succeeded, and getContextHolder() hands it out for sharing.
     */
    private EglContextHolder contextHolder = new EglContextHolder();

    /**
     * Prepares the EGL display and creates an EGL context.
     *
     * @param sharedContext The context to share, or null if
     *                      sharing is not desired.
     * @param flags         Configuration bit flags: 1 requests a recordable config, 2 tries GLES 3 first.
     */
    EglCore(EGLContext sharedContext, int flags) {
        if (display != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }
        // EGL expects EGL_NO_CONTEXT rather than null to mean no sharing.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // neither is used afterwards.
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Try to get a GLES3 context, if requested.
        if ((flags & 2) != 0) {
            // Passing 3 makes chooseConfig require the ES3 renderable bit, so a null here means no
            // GLES 3 config and control falls through to the GLES 2 branch.
            EGLConfig config = chooseConfig(flags, 3);
            if (config != null) {
                int[] attrib3_list = new int[]{
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                        EGL14.EGL_NONE
                };
                EGLContext context =
                        EGL14.eglCreateContext(display, config, sharedContext, attrib3_list, 0);
                // Success is judged by eglGetError right after the create call, and reading it
                // also clears the error; on any error the holder stays empty and the GLES 2 branch
                // below runs.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    this.config = config;
                    contextHolder.setContext(context);
                    glVersion = 3;
                }
            }
        }
        if (contextHolder.isEmpty()) {              // GLES 2 only, or GLES 3 attempt failed
            // Example: flags 1 skips the GLES 3 block entirely, so this branch picks a recordable
            // GLES 2 config.
            EGLConfig config = chooseConfig(flags, 2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            int[] attrib2_list = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            EGLContext context = EGL14.eglCreateContext(display, config, sharedContext, attrib2_list, 0);
            try {
                // checkEglError throws only for EGL_BAD_CONFIG; any other error is just logged and
                // the returned context is kept as is.
                checkEglError("eglCreateContext");
            } catch (MTEglCheckRuntimeException e) {
                if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                    com.renvozo.library.camera.util.Logger.debug("EglCore14Impl", "eglCreateContext error! " + e.getEglErrorCode(), e);
                }

                // The retry is limited to EGL_BAD_CONFIG on API levels below 21 and uses the
                // attribute list extended by appendRenderableType; any other error is rethrown to
                // the caller.
                if (e.getEglErrorCode() == EGL14.EGL_BAD_CONFIG && Build.VERSION.SDK_INT < 21) {
                    config = chooseConfig(flags, 2, true);
                    if (config == null) {
                        throw new RuntimeException("Unable to find a suitable EGLConfig");
                    }
                    context = EGL14.eglCreateContext(display, config, sharedContext, attrib2_list, 0);
                } else {
                    throw e;
                }
            }
            // Config and context are stored together so surfaces created later use the config this
            // context was made with.
            this.config = config;
            contextHolder.setContext(context);
            glVersion = 2;
        }
        // Queries the client version the driver actually granted; the value is only logged.
        int[] values = new int[1];
        EGL14.eglQueryContext(display, contextHolder.getContext(), EGL14.EGL_CONTEXT_CLIENT_VERSION,
                values, 0);
        if (com.renvozo.library.camera.util.Logger.isEnabled()) {
            com.renvozo.library.camera.util.Logger.debug("EglCore14Impl", "EGLContext created, client version " + values[0]);
        }
    }

    public EglCore(GlContext sharedGLContext, int flags) {
        // A non-null shared context must be an EglContextHolder or the cast throws
        // ClassCastException; null means no sharing.
        this(sharedGLContext == null ? null : ((EglContextHolder) sharedGLContext).getContext(), flags);
    }

    /**
     * Asks EGL for a single RGBA8888 config for the requested client version, recordable when flag
     * 1 is set, and returns null when none is found.
     */
    private EGLConfig chooseConfig(int flags, int glVersion, boolean forceLowPriorityEglConfig) {
        // The pair EGL_NONE, 0 at length-3 and length-2 is a placeholder: that first EGL_NONE ends
        // the list unless flag 1 overwrites the pair, and the last EGL_NONE is the real
        // terminator. In this 13-entry list that means indices 10 and 11.
        int[] attributeList = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE,
                glVersion >= 3 ? (EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT) : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        // Recordable config requested: fill the placeholder pair.
        if ((flags & 1) != 0) {
            attributeList[attributeList.length - 3] = 12610; // EGL_RECORDABLE_ANDROID
            attributeList[attributeList.length - 2] = 1;
        }
        int[] newAttrs = forceLowPriorityEglConfig ? appendRenderableType(attributeList, glVersion) : attributeList;
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested. If the call succeeds but matches nothing, numConfigs[0] is
        // 0 and configs[0] is still null, so null is returned then too.
        if (!EGL14.eglChooseConfig(display, newAttrs, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                com.renvozo.library.camera.util.Logger.warn("EglCore14Impl", "unable to find RGB8888 / " + glVersion + " EGLConfig");
            }
            return null;
        }
        return configs[0];
    }

    /**
     * For GLES 2 only, copies every entry except the final EGL_NONE and appends
     * EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT and a new EGL_NONE. Example: a 13-entry list copies
     * indices 0 to 11 and writes 12, 13 and 14, giving 15 entries. Other versions get the input
     * array back unchanged.
     */
    private int[] appendRenderableType(int[] params, int glVersion) {
        if (glVersion != 2) {
            return params;
        }
        int oldLength = params.length;
        int[] newParams = new int[oldLength + 2];
        System.arraycopy(params, 0, newParams, 0, oldLength - 1);
        newParams[oldLength - 1] = EGL14.EGL_RENDERABLE_TYPE;
        newParams[oldLength] = EGL14.EGL_OPENGL_ES2_BIT;
        newParams[oldLength + 1] = EGL14.EGL_NONE;
        return newParams;
    }

    private EGLConfig chooseConfig(int flags, int glVersion) {
        return chooseConfig(flags, glVersion, false);
    }

    /**
     * Returns what EGL writes into value[0] for the attribute, such as EGL_WIDTH or EGL_HEIGHT;
     * the call's boolean result is ignored, so a failed query yields 0.
     */
    public int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(display, surface, what, value, 0);
        return value[0];
    }

    @Override
    public int querySurface(GlRenderTarget sufface, int what) {
        // Every GlRenderTarget overload requires an EglSurfaceWrapper and fails with
        // ClassCastException for any other target.
        EglSurfaceWrapper eglSurfaceWrapper = (EglSurfaceWrapper) sufface;
        return querySurface(eglSurfaceWrapper.getEglSurface(), what);
    }

    @Override
    public GlRenderTarget createPbufferSurface(int width, int height) {
        return new EglSurfaceWrapper(createPbufferEglSurface(width, height));

    }

    @Override
    public GlRenderTarget createWindowSurface(Object surface) {
        return new EglSurfaceWrapper(createWindowEglSurface(surface));
    }

    /**
     * Discard all resources held by this class, notably the EGL context.
     */
    @Override
    public void release() {
        if (com.renvozo.library.camera.util.Logger.isEnabled()) {
            com.renvozo.library.camera.util.Logger.warn("EglCore14Impl", "[EGLLifecycle] EglCore release:" + this);
        }
        // EGL is touched only while set up, so a second release() goes straight to resetting the
        // fields.
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread first, because EGL defers destroying a context
            // that is still current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            boolean destroyContextSuccess = EGL14.eglDestroyContext(display, contextHolder.getContext());
            if (!destroyContextSuccess) {
                com.renvozo.library.camera.util.Logger.error("EglCore14Impl", "display:" + display + " context: " + contextHolder +
                        " tid=" + Long.toString(Thread.currentThread().getId()));
            }
            // eglReleaseThread is skipped on Samsung devices up to API 19.
            if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER) || Build.VERSION.SDK_INT > 19) {
                EGL14.eglReleaseThread();
            }
            EGL14.eglTerminate(display);
        }
        // Reset even when EGL was never set up, so the object always reads as released afterwards.
        display = EGL14.EGL_NO_DISPLAY;
        contextHolder.clear();
        config = null;
    }

    /**
     * Sets the presentation time stamp (PTS) for the EGL surface.
     */
    @TargetApi(18)
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // nsecs is the timestamp in nanoseconds attached to the next frame swapped on this
        // surface; the boolean result is discarded.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    @Override
    @TargetApi(18)
    public void setPresentationTime(GlRenderTarget sufface, long nsecs) {
        EglSurfaceWrapper eglSurfaceWrapper = (EglSurfaceWrapper) sufface;
        setPresentationTime(eglSurfaceWrapper.getEglSurface(), nsecs);
    }

    /**
     * Checks for EGL errors. Throws an exception on EGL_BAD_CONFIG, logs any other error.
     */
    public void checkEglError(String msg) {
        int error;
        // eglGetError returns and clears the calling thread's last error, so each check sees only
        // errors raised since the previous read.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            if (error == EGL14.EGL_BAD_CONFIG) {
                throw new MTEglCheckRuntimeException(error
                        , msg + ": EGL error: 0x" + Integer.toHexString(error));
            } else {
                Log.e("EglCore14Impl", "checkEglError:" + error + " msg:" + msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }
    }

    /**
     * Makes our EGL context and surface current.
     */
    public boolean makeCurrent(EGLSurface eglSurface) {
        // Without a display the call is still made; it only logs here, and eglMakeCurrent then
        // fails and returns false.
        if (display == EGL14.EGL_NO_DISPLAY) {
            if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                com.renvozo.library.camera.util.Logger.debug("EglCore14Impl", "NOTE: makeCurrent w/o display");
            }
        }
        // The same surface is bound for both drawing and reading.
        return EGL14.eglMakeCurrent(display, eglSurface, eglSurface, contextHolder.getContext());
    }

    @Override
    public boolean makeCurrent(GlRenderTarget sufface) {
        EglSurfaceWrapper eglSurfaceWrapper = (EglSurfaceWrapper) sufface;
        return makeCurrent(eglSurfaceWrapper.getEglSurface());
    }

    public EGLSurface createPbufferEglSurface(int width, int height) {
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        // Creates an offscreen width by height surface with the config chosen in the constructor.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        // checkEglError throws only on EGL_BAD_CONFIG, so other failures show up here as
        // EGL_NO_SURFACE or null and throw.
        if (surface == null || EGL14.EGL_NO_SURFACE.equals(surface)) {
            throw new RuntimeException("surface was null");
        }
        return surface;
    }

    /**
     * Creates an EGL surface associated with a Surface.
     */
    public EGLSurface createWindowEglSurface(Object surface) {
        // The window size is determined by the surface, so width/height are not specified here.
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // The object goes straight to EGL14.eglCreateWindowSurface, which accepts window-like
        // objects such as a Surface or SurfaceTexture.
        EGLSurface windowSurface = EGL14.eglCreateWindowSurface(display, config, surface,
                surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (windowSurface == null || EGL14.EGL_NO_SURFACE.equals(windowSurface)) {
            throw new RuntimeException("surface was null");
        }
        return windowSurface;
    }

    @Override
    public GlContext getContextHolder() {
        // Returns the live holder, which release() clears.
        return contextHolder;
    }

    /**
     * Calls eglSwapBuffers.
     */
    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    @Override
    public boolean swapBuffers(GlRenderTarget sufface) {
        EglSurfaceWrapper eglSurfaceWrapper = (EglSurfaceWrapper) sufface;
        return swapBuffers(eglSurfaceWrapper.getEglSurface());
    }

    /**
     * Destroys the specified surface.
     */
    public boolean destroySurface(EGLSurface eglSurface) {
        // Destroys only this surface; the context and display stay usable.
        return EGL14.eglDestroySurface(display, eglSurface);
    }

    @Override
    public boolean destroySurface(GlRenderTarget sufface) {
        EglSurfaceWrapper eglSurfaceWrapper = (EglSurfaceWrapper) sufface;
        return destroySurface(eglSurfaceWrapper.getEglSurface());

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Only warns when release() was skipped; it frees no EGL objects itself.
            if (display != EGL14.EGL_NO_DISPLAY) {
                if (com.renvozo.library.camera.util.Logger.isEnabled()) {
                    com.renvozo.library.camera.util.Logger.warn("EglCore14Impl", "[EGLLifecycle] EglCore WARNING: EglCore was not explicitly released -- state may be leaked:" + this);
                }
            }
        } finally {
            super.finalize();
        }
    }
}
