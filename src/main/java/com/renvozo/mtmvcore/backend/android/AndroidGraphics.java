/*
 * Connects an Android GL view to the engine's application listener, acting as both renderer and
 * touch listener. The constructor checks for an OpenGL ES 2.0 config, builds a GLSurfaceView20 or
 * TextureView20 wired to this object, then asks the view to keep its EGL context across pauses.
 * The render thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame: the first captures
 * the current EGL context and display, the second calls create once and then resize, and each
 * frame renders, runs queued runnables and updates fps. pause, resume and destroy only set flags
 * under the synch lock; onDrawFrame reads and clears them, and destroy blocks until a frame has
 * taken its request.
 */
package com.renvozo.mtmvcore.backend.android;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvozo.flymedia.glx.Glx;
import com.renvozo.flymedia.glx.Graphics;
import com.renvozo.flymedia.glx.utils.GlxRuntimeException;
import com.renvozo.media.decoder.AndroidMediaDecoder;
import com.renvozo.mtmvcore.application.EGLContextDelegate;
import com.renvozo.mtmvcore.backend.android.surfaceview.GLSurfaceView20;
import com.renvozo.mtmvcore.backend.android.surfaceview.GlxEglConfigChooser;
import com.renvozo.mtmvcore.backend.android.surfaceview.ResolutionStrategy;
import com.renvozo.mtmvcore.backend.android.surfaceview.TextureView20;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Supplies the Graphics view of the surface (size, fps, render mode) and receives the view's GL
 * and touch callbacks.
 */
public class AndroidGraphics implements GLSurfaceView.Renderer, View.OnTouchListener, Graphics {

    private static final String LOG_TAG = "AndroidGraphics";
    /**
     * When true, onSurfaceCreated creates a second context sharing objects with the main one, and
     * dispose or a destroy frame tears it down again.
     */
    private boolean supportAsync = false;
    EGLContext eglMainContext = null;
    EGLContext eglLoadContext = null;
    EGLDisplay eglDisplay = null;

    /**
     * When set, setContinuousRendering picks continuous mode whatever the caller asks for.
     */
    static volatile boolean enforceContinuousRendering = false;

    // width and height of surface view in pixels
    int width;
    /**
     * Both are first set from the display size in onSurfaceCreated, then from the real surface
     * size in onSurfaceChanged.
     */
    int height;

    AndroidApplicationBase app;

    // frame handling
    protected long lastFrameTime = System.nanoTime();

    /**
     * Seconds between the starts of two onDrawFrame calls, forced to 0 on the first frame after
     * resume.
     */
    protected float deltaTime = 0;

    protected long frameStart = System.nanoTime();

    /**
     * Starts at -1 and is incremented after each frame that rendered, so it reads 0 after the
     * first rendered frame.
     */
    protected long frameId = -1;

    /**
     * Counts frames in the current one-second window; fps receives the count when the window
     * closes.
     */
    protected int frames = 0;

    protected int fps;

    //application state
    volatile boolean created = false;

    /**
     * Frames call render only while this is true; otherwise they clear the screen to black.
     */
    volatile boolean running = false;

    /**
     * Set by pause() and cleared by the next frame; onDrawFrame takes no other action on it.
     */
    volatile boolean pause = false;

    /**
     * Makes the next frame report deltaTime 0, so the time spent paused is not passed on as one
     * huge step.
     */
    volatile boolean resume = false;

    /**
     * Handshake flag: destroy() sets it and waits on synch until onDrawFrame clears it and
     * notifies.
     */
    volatile boolean destroy = false;

    private boolean isContinuous = true;

    /**
     * Holds the view built by createGLSurfaceView; it is null when config.glViewType matches
     * neither supported type.
     */
    final View view;

    protected final AndroidApplicationConfiguration config;

    /**
     * Delegates with focusableViews set to true.
     */
    public AndroidGraphics(final AndroidApplicationBase application, final AndroidApplicationConfiguration config, final ResolutionStrategy resolutionStrategy) {
        this(application, config, resolutionStrategy, true);
    }

    /**
     * config must be assigned before createGLSurfaceView, which reads it.
     * preserveEGLContextOnPause must run after view is set, because it checks the view's type.
     */
    public AndroidGraphics(final AndroidApplicationBase application, final AndroidApplicationConfiguration config, final ResolutionStrategy resolutionStrategy, final boolean focusableViews) {
        this.config = config;
        app = application;

        {
            view = createGLSurfaceView(application, resolutionStrategy);
            view.setOnTouchListener(this);
        }
        preserveEGLContextOnPause();
    }

    /**
     * One-element output buffer shared by every getAttrib call, so a query allocates nothing.
     */
    int[] attribValue = new int[1];

    /**
     * Returns defValue when eglGetConfigAttrib reports failure, so logConfig prints 0 for
     * attributes the driver does not know.
     */
    private int getAttrib(final EGL10 egl, final EGLDisplay display, final EGLConfig config, final int attrib, final int defValue) {
        if (egl.eglGetConfigAttrib(display, config, attrib, attribValue)) {
            return attribValue[0];
        }
        return defValue;
    }

    /**
     * Queries the default display for the chosen config's buffer sizes and logs them.
     */
    private void logConfig(final EGLConfig config) {
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;
        final int r = getAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
        final int g = getAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
        final int b = getAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
        final int a = getAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
        final int d = getAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
        final int s = getAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
        // The sample count is the larger of regular MSAA and coverage samples, e.g. 0 and 4 gives
        // 4.
        final int msaaSamples = Math.max(getAttrib(egl, display, config, EGL10.EGL_SAMPLES, 0), getAttrib(egl, display, config, EGL_COVERAGE_SAMPLES_NV, 0));
        final boolean coverageSample = getAttrib(egl, display, config, EGL_COVERAGE_SAMPLES_NV, 0) != 0;
        app.log(LOG_TAG, "framebuffer: (" + r + ", " + g + ", " + b + ", " + a + ")");
        app.log(LOG_TAG, "depthbuffer: (" + d + ")");
        app.log(LOG_TAG, "stencilbuffer: (" + s + ")");
        app.log(LOG_TAG, "samples: (" + msaaSamples + ")");
        app.log(LOG_TAG, "coverage sampling: (" + coverageSample + ")");
    }

    /**
     * Logs the driver's renderer, vendor, version and extension strings once per surface creation.
     */
    private void setupGL(final javax.microedition.khronos.opengles.GL10 gl) {
        app.log(LOG_TAG, "OGL renderer: " + gl.glGetString(GL10.GL_RENDERER));
        app.log(LOG_TAG, "OGL vendor: " + gl.glGetString(GL10.GL_VENDOR));
        app.log(LOG_TAG, "OGL version: " + gl.glGetString(GL10.GL_VERSION));
        app.log(LOG_TAG, "OGL extensions: " + gl.glGetString(GL10.GL_EXTENSIONS));
    }

    /**
     * Initializes the default display and asks for up to 10 configs with at least 4 bits per
     * colour channel that can render ES 2.0. It terminates the display again and returns true if
     * any config matched.
     */
    protected boolean checkGL20() {
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        final int[] version = new int[2];
        egl.eglInitialize(display, version);

        final int EGL_OPENGL_ES2_BIT = 4;
        final int EGL_RENDERABLE_TYPE = 0x3040;
        final int[] configAttribs = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};

        final EGLConfig[] configs = new EGLConfig[10];
        final int[] num_config = new int[1];
        egl.eglChooseConfig(display, configAttribs, configs, 10, num_config);
        egl.eglTerminate(display);
        return num_config[0] > 0;
    }

    /**
     * Throws GlxRuntimeException when no ES 2.0 config exists; otherwise returns a new view with
     * this object set as its renderer.
     */
    protected View createGLSurfaceView(final AndroidApplicationBase application, final ResolutionStrategy resolutionStrategy) {
        if (!checkGL20()) {
            throw new GlxRuntimeException("Libmtmvcore requires OpenGL ES 2.0");
        }

        GLSurfaceView.EGLConfigChooser configChooser = getEglConfigChooser();

        int sdk = Build.VERSION.SDK_INT;

        View targetView = null;

        if (config.glViewType == AndroidApplicationConfiguration.GLViewType.GLSurfaceView) {
            targetView = new GLSurfaceView20(application.getContext(), resolutionStrategy, this);
            // Falls back to plain component sizes only when getEglConfigChooser returns null; the
            // default chooser also carries numSamples.
            if (configChooser != null) {
                ((GLSurfaceView20) targetView).setEGLConfigChooser(configChooser);
            } else {
                ((GLSurfaceView20) targetView).setEGLConfigChooser(config.r, config.g, config.b, config.a, config.depth, config.stencil);
            }
            ((GLSurfaceView20) targetView).setRenderer(this);
        } else if (config.glViewType == AndroidApplicationConfiguration.GLViewType.TextureView) {
            // The TextureView20 path sets the EGL client version to 2 before choosing a config.
            targetView = new TextureView20(application.getContext(), resolutionStrategy, this);
            ((TextureView20) targetView).setEGLContextClientVersion(2);
            if (configChooser != null) {
                ((TextureView20) targetView).setEGLConfigChooser(configChooser);
            } else {
                ((TextureView20) targetView).setEGLConfigChooser(config.r, config.g, config.b, config.a, config.depth,
                        config.stencil);
            }
            ((TextureView20) targetView).setRenderer(this);
        }

        return targetView;
    }

    /**
     * Does nothing when not running; otherwise it hands disposal to the render thread and blocks
     * until a frame clears the flag. Calling it on the render thread would wait forever, since no
     * frame could run. An interrupt is logged and the wait resumes.
     */
    void destroy() {
        synchronized (synch) {
            if (!running) {
                return;
            }
            running = false;
            destroy = true;

            while (destroy) {
                try {
                    synch.wait();
                } catch (final InterruptedException ignored) {
                    app.log(LOG_TAG, "waiting for destroy synchronization failed!");
                }
            }
        }
    }

    /**
     * Disposes directly on the calling thread instead of through a frame. Clearing destroy stops a
     * later onDrawFrame from disposing the listener a second time. Returns early when not running.
     */
    public void dispose() {
        synchronized (synch) {
            if (!running) {
                return;
            }
            running = false;
            destroy = false;
        }
        if (supportAsync && eglLoadContext != null) {
            ((EGL10) EGLContext.getEGL()).eglDestroyContext(eglDisplay, eglLoadContext);
            eglLoadContext = null;
            eglDisplay = null;
        }

        app.getApplicationListener().dispose();

        app.log(LOG_TAG, "destroyed when AndroidGraphics dispose");
    }

    /**
     * Stays null until onSurfaceCreated has run on the render thread.
     */
    public EGLContext getEGLContext() {
        return eglMainContext;
    }

    /**
     * Builds the chooser from every config field, including numSamples.
     */
    protected GLSurfaceView.EGLConfigChooser getEglConfigChooser() {
        return new GlxEglConfigChooser(config.r, config.g, config.b, config.a, config.depth, config.stencil, config.numSamples);
    }

    public int getFramesPerSecond() {
        return fps;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public View getView() {
        return view;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public boolean isContinuousRendering() {
        return isContinuous;
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        final long time = System.nanoTime();
        // Converts nanoseconds to seconds, e.g. 16,666,667 ns gives about 0.0167 s.
        deltaTime = (time - lastFrameTime) / 1000000000.0f;
        lastFrameTime = time;

        if (resume) {
            deltaTime = 0;
        }

        boolean lrunning = false;
        boolean ldestroy = false;

        // Copies the flags under the lock so the rest of the frame works from one consistent state
        // while other threads keep changing them.
        synchronized (synch) {
            lrunning = running;
            ldestroy = destroy;

            if (resume) {
                resume = false;
            }

            if (pause) {
                pause = false;
            }

            // Clearing the flag and calling notifyAll releases the thread blocked in destroy().
            if (destroy) {
                destroy = false;
                synch.notifyAll();
            }
        }

        if (lrunning) {
            app.getApplicationListener().render();
            // move the pending runnables into the executed list, then run them outside the lock
            synchronized (app.getRunnables()) {
                app.getExecutedRunnables().clear();
                app.getExecutedRunnables().addAll(app.getRunnables());
                app.getRunnables().clear();
            }
            // The loop walks only this frame's copied list. A throwing runnable is printed and
            // skipped so the ones after it still run, and runnables queued meanwhile wait for the
            // next frame.
            for (int i = 0; i < app.getExecutedRunnables().size(); i++) {
                try {
                    Runnable runnable = app.getExecutedRunnables().get(i);
                    runnable.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            frameId++;
        } else {
            // With no running listener, the frame still shows opaque black.
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }

        // Disposal happens after this frame's render, using the snapshot taken under the lock.
        if (ldestroy) {
            if (supportAsync && eglLoadContext != null) {
                ((EGL10) EGLContext.getEGL()).eglDestroyContext(eglDisplay, eglLoadContext);
                eglLoadContext = null;
                eglDisplay = null;

            }
            app.getApplicationListener().dispose();

            // Glx.app and Glx.graphics are reset only while Glx.graphics is this instance.
            if (Glx.graphics == this) {
                Glx.app = null;
                Glx.graphics = null;
            }

            app.log(LOG_TAG, "destroyed in onDrawFrame");
        }

        // Closes a window after more than one second, e.g. 60 frames counted gives fps 60. The
        // frame that closes the window is counted in the new one.
        if (time - frameStart > 1000000000) {
            fps = frames;
            frames = 0;
            frameStart = time;
        }
        frames++;
    }

    /**
     * Acts only when the view is a GLSurfaceView; any other view type is left as is.
     */
    public void onPauseGLSurfaceView() {
        if (view != null) {
            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).onPause();
            }
        }
    }

    public void onResumeGLSurfaceView() {
        if (view != null) {
            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).onResume();
            }
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, this.width, this.height);

        if (!created) {
            app.getApplicationListener().create();
            created = true;
            synchronized (this) {
                running = true;
            }
        }

        app.getApplicationListener().resize(width, height);
    }

    @Override
    public void onSurfaceCreated(final javax.microedition.khronos.opengles.GL10 gl, final EGLConfig config) {
        // Must run on the render thread, where the main context and display are current.
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        eglMainContext = egl10.eglGetCurrentContext();
        eglDisplay = egl10.eglGetCurrentDisplay();

        // share the main context with the media decoder
        AndroidMediaDecoder.setSharedContext(eglMainContext);

        if (supportAsync) {
            int[] contextAttrs = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE,
            };

            // The loader context shares objects with the main context, so resources it loads are
            // visible to rendering.
            eglLoadContext = egl10.eglCreateContext(eglDisplay, config, eglMainContext, contextAttrs);
            EGLContextDelegate eglContextDelegate = new EGLContextDelegate(egl10, eglLoadContext, config);
            app.getApplicationListener().setEGLDelegate(eglContextDelegate);
        }
        setupGL(gl);
        logConfig(config);
        // These display-based sizes hold only until onSurfaceChanged reports the actual surface
        // size.
        Display display = app.getWindowManager().getDefaultDisplay();
        this.width = display.getWidth();
        this.height = display.getHeight();

        lastFrameTime = System.nanoTime();
        gl.glViewport(0, 0, this.width, this.height);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {

        if (!mIsEnableNativeTouch) {
            return false;
        }

        /** number of pointers/fingers */
        int nPointers = event.getPointerCount();
        int[] arr = new int[nPointers];
        /** input events to pass to listeners */
        float[] arrx = new float[nPointers];
        float[] arry = new float[nPointers];

        // A touch while the keyboard is marked shown hides it and returns focus to the view.
        if (mSoftKeyboardShown) {
            InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.requestFocus();
            mSoftKeyboardShown = false;
        }

        for (int i = 0; i < nPointers; i++) {
            arr[i] = event.getPointerId(i);
            arrx[i] = event.getX(i);
            arry[i] = event.getY(i);
        }

        // The mask drops the pointer-index bits, so the switch sees only the action kind.
        int event_code = event.getAction() & android.view.MotionEvent.ACTION_MASK;
        switch (event_code) {
            // A single-finger down or up always reports the pointer at index 0.
            case MotionEvent.ACTION_DOWN: {
                int id = event.getPointerId(0);
                float x = arrx[0];
                float y = arry[0];
                app.getApplicationListener().touchDown(id, x, y);
                break;
            }
            case MotionEvent.ACTION_UP: {
                int id = event.getPointerId(0);
                float x = arrx[0];
                float y = arry[0];
                app.getApplicationListener().touchUp(id, x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // In single-touch mode only the pointer with id 0 is forwarded, as a one-element
                // array. If that finger is gone, nothing is sent.
                if (!mMultipleTouchEnabled) {
                    // only forward the first pointer
                    for (int i = 0; i < nPointers; i++) {
                        if (arr[i] == 0) {
                            int[] singlePointer = new int[]{0};
                            float[] singleArrxX = new float[]{arrx[i]};
                            float[] singleArryY = new float[]{arry[i]};

                            app.getApplicationListener().touchMove(singlePointer, singleArrxX,
                                    singleArryY);
                            break;
                        }
                    }
                } else {
                    app.getApplicationListener().touchMove(arr, arrx, arry);

                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (!mMultipleTouchEnabled) {
                    // only forward the first pointer
                    for (int i = 0; i < nPointers; i++) {
                        if (arr[i] == 0) {
                            int[] singlePointer = new int[]{0};
                            float[] singleArrxX = new float[]{arrx[i]};
                            float[] singleArryY = new float[]{arry[i]};

                            app.getApplicationListener().touchCancel(singlePointer, singleArrxX,
                                    singleArryY);
                            break;
                        }
                    }
                } else {
                    app.getApplicationListener().touchCancel(arr, arrx, arry);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The bits above ACTION_POINTER_ID_SHIFT hold the pointer index; a second finger
                // going down gives index 1.
                int touchIndex = (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);

                // In single-touch mode, extra fingers at index 1 or above are ignored.
                if (!mMultipleTouchEnabled && (touchIndex != 0)) {
                    ;
                } else {
                    int id = event.getPointerId(touchIndex);
                    float x = event.getX(touchIndex);
                    float y = event.getY(touchIndex);
                    app.getApplicationListener().touchDown(id, x, y);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int touchIndex = (event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
                if (!mMultipleTouchEnabled && (touchIndex != 0)) {
                    ;
                } else {
                    int id = event.getPointerId(touchIndex);
                    float x = event.getX(touchIndex);
                    float y = event.getY(touchIndex);
                    app.getApplicationListener().touchUp(id, x, y);
                }
                break;
            }
        }

        return true;

    }

    /**
     * Only sets the flag while running; the next frame clears it.
     */
    void pause() {
        synchronized (synch) {
            if (!running) {
                return;
            }
            pause = true;
        }
    }

    /**
     * Only on API 11 and above, and only for a GLSurfaceView20. The method is looked up by
     * reflection, and a failure is logged, not thrown.
     */
    protected void preserveEGLContextOnPause() {
        if (Build.VERSION.SDK_INT >= 11) {
            if (view instanceof GLSurfaceView20) {
                try {
                    // 调用方法 setPreserveEGLContextOnPause(true);请求保存OpenGL
                    // ES的纹理和上下文数据在暂停后的恢复阶段
                    // If true then the EGL context will be preserved when the
                    // GLSurfaceView is paused. If false then EGL context will be
                    // released when the GLSurfaceView is paused
                    // and recreated when the GLSurfaceView is resumed.
                    Method m = view.getClass().getMethod("setPreserveEGLContextOnPause",
                            new Class[]{boolean.class});
                    m.invoke(view, true);
                } catch (Exception e) {
                    app.log(LOG_TAG, "Method GLSurfaceView.setPreserveEGLContextOnPause not found");
                }
            }
        }
    }

    /**
     * Asks a GLSurfaceView for one frame, which matters in when-dirty mode; other view types are
     * ignored.
     */
    @Override
    public void requestRendering() {
        if (view != null) {
            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).requestRender();
            }
        }
    }

    /**
     * Sets running whether or not the surface has been created, and makes the next frame use a
     * zero delta.
     */
    void resume() {
        synchronized (synch) {
            running = true;
            resume = true;
        }
    }

    /**
     * Does nothing when view is null, leaving isContinuous unchanged. For example, passing false
     * while enforceContinuousRendering is set still selects continuous mode.
     */
    public void setContinuousRendering(final boolean isContinuous) {
        if (view != null) {
            // enforceContinuousRendering overrides the requested mode
            this.isContinuous = enforceContinuousRendering ? true : isContinuous;
            int renderMode = this.isContinuous ? GLSurfaceView.RENDERMODE_CONTINUOUSLY
                    : GLSurfaceView.RENDERMODE_WHEN_DIRTY;

            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).setRenderMode(renderMode);
            }
        }
    }

    private boolean mSoftKeyboardShown = false;
    /**
     * When false, only pointer id 0 or index 0 reaches the listener.
     */
    private boolean mMultipleTouchEnabled = false;

    /**
     * if allow Native layer monopolizing the touch event
     */
    private boolean mIsEnableNativeTouch = false;

    /**
     * Turning this off makes onTouch return false for every event.
     */
    public void setIsEnableNativeTouch(boolean isEnableNativeTouch) {
        this.mIsEnableNativeTouch = isEnableNativeTouch;
    }

    /**
     * Guards the running, pause, resume and destroy handshake between lifecycle calls and the
     * render thread, and serves as the wait/notify monitor for destroy.
     */
    private final Object synch = new Object();
}
