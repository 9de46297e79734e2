/*
 * Displays camera or video images that reach a SurfaceTexture. The SurfaceTexture wraps a GL
 * texture that this view creates and hands to a listener. onSurfaceCreated builds the texture,
 * reports the EGL context, can start a shared-context thread, and creates the TextureRenderer used
 * by the RenderPipeline. On each draw, renderFrame latches the newest image and passes the texture
 * and its transform to the pipeline. It then calls the preRender hook for subclasses and, while
 * running, lets a TextureModifier rework the frame before the pipeline draws to the screen.
 * Orientation setters compute values on the caller's thread and queue handleOrientationChanged;
 * onDestroy undoes the setup.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.FloatBuffer;

public class SurfaceTexturePlayView extends GLSurfaceViewEGL14 {
    /**
     * Asked to build GL resources in onSurfaceCreated and to release them in onDestroy.
     */
    private RenderInterfaces.GLListener glListener;
    /**
     * Passed to the texture modifier as renderParams.frame; this class only reads it.
     */
    protected volatile VideoFrame pendingFrame;
    protected volatile SurfaceTexture surfaceTexture;
    private volatile RenderInterfaces.SurfaceTextureListener surfaceTextureListener;
    private PreviewCallbacks.FirstFrameCallback firstFrameCallback;
    protected RenderPass renderPass;
    private GLContextListener glContextListener = null;
    private TextureListener textureListener = null;
    /**
     * Forwards surface lifecycle and draw callbacks to this view's methods. onDrawFrame always
     * reports true after renderFrame.
     */
    private RecordFrameListener surfaceListener = new RecordFrameListener() {
        @Override
        public void onSurfaceCreated() {
            SurfaceTexturePlayView.this.onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            SurfaceTexturePlayView.this.onSurfaceChanged(width, height);
        }

        @Override
        public boolean onDrawFrame() {
            SurfaceTexturePlayView.this.renderFrame();
            return true;
        }

        @Override
        public void onSurfaceDestroyed() {
            SurfaceTexturePlayView.this.onDestroy();
        }
    };
    /**
     * One slot: the id of the texture behind surfaceTexture, created and deleted together with it.
     */
    protected int[] textureIds;
    protected int[] overlayTextureIds;
    /**
     * Slot 0 holds the modifier's last output texture, and this is what textureListener receives.
     * It stays 0 until a modifier has run.
     */
    protected int[] outputTextureIds = new int[1];
    protected RenderInterfaces.TextureModifier textureModifier = null;
    protected TextureRenderer renderer;
    /**
     * processOrientation goes to the pipeline. correctedOrientation is processOrientation turned
     * by 180 degrees when OrientationUtil.shouldFlip(hint) is true, and is copied into orientation
     * by handleOrientationChanged.
     */
    protected int processOrientation = 90;
    protected int correctedOrientation = 90;
    protected boolean hint = false;
    protected int waterMarkPosition = 0;
    protected FrameSize waterMarkSize = null;
    protected RenderPipeline pipeline;
    protected EGL14ContextThread sharedContextThread = null;
    /**
     * Raw frame bytes handed to the texture modifier as renderParams.data.
     */
    protected byte[] frameBuffer;
    /**
     * Refilled each frame from surfaceTexture.getTransformMatrix and given to the pipeline along
     * with the input texture.
     */
    float[] textureMatrix = new float[16];
    protected int orientation = 90;
    protected Rect validRect = new Rect();
    /**
     * Defaults to -1; only mode 5 makes renderFrame draw through renderPass.
     */
    protected int clippingMode = -1;
    protected float scale = 1.0F;
    protected int offsetX = 0;
    protected int offsetY = 0;
    private int[] noTextureIds = new int[0];
    private boolean scissorEnabled = false;
    private boolean useGles3 = false;
    /**
     * True until the first-frame callback has fired. onDestroy sets it back to true, so a new
     * surface reports its first frame again.
     */
    protected boolean firstFrameRendered = true;
    private boolean createSharedContext = true;
    private boolean disableAutoMirror = false;
    /**
     * A single object reused every frame; runTextureModifier overwrites its fields before each
     * modifier call.
     */
    RenderInterfaces.RenderParams renderParams = new RenderInterfaces.RenderParams();
    protected FrameSize outputSize = new FrameSize();
    /**
     * While false, renderFrame skips the modifier, the drawing and the first-frame callback.
     */
    protected boolean running = false;

    public SurfaceTexturePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    private void initialize() {
        Log.d("FLY_STPlayView", "init");
        this.setRecordable(true);
        this.textureIds = new int[1];
        this.pipeline = new RenderPipeline();
    }

    /**
     * Worked example: processOrientation 90 with a flip gives (90 + 180) % 360 = 270, and 270
     * gives 90. The pipeline and the orientation field change later, when the queued
     * handleOrientationChanged runs, not during this call.
     */
    private void applyOrientation() {
        if (OrientationUtil.shouldFlip(this.hint)) {
            this.correctedOrientation = (this.processOrientation + 180) % 360;
            Log.d("FLY_STPlayView", "corrected orientation:" + Integer.toString(this.correctedOrientation));
        } else {
            this.correctedOrientation = this.processOrientation;
        }

        Log.d("FLY_STPlayView", "corrected orientation:" + Integer.toString(this.correctedOrientation));
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                SurfaceTexturePlayView.this.handleOrientationChanged();
            }
        });
    }

    /**
     * The listener learns of the destruction before the SurfaceTexture is released, and the GL
     * texture is deleted last. With no SurfaceTexture the method does nothing, so repeated calls
     * have no effect. glDeleteTextures needs this view's GL context to be current.
     */
    private void releaseSurfaceTexture() {
        Log.d("FLY_STPlayView", "deleteSurfaceTexture");
        if (this.surfaceTexture != null) {
            if (this.surfaceTextureListener != null) {
                this.surfaceTextureListener.onSurfaceTextureDestroyed();
            }

            this.surfaceTexture.release();
            this.surfaceTexture = null;
            GLES20.glDeleteTextures(1, this.textureIds, 0);
        }

    }

    /**
     * Releases any previous SurfaceTexture and texture first. It then writes a new id into
     * textureIds[0], wraps it, and passes the new instance to the listener. A listener set later
     * is never told about this instance.
     */
    private void createSurfaceTexture() {
        Log.d("FLY_STPlayView", "initSurfaceTexture");
        this.releaseSurfaceTexture();
        GlTextureUtils.createTexture(this.textureIds);
        this.surfaceTexture = new SurfaceTexture(this.textureIds[0]);
        if (this.surfaceTextureListener != null) {
            Log.d("FLY_STPlayView", "surfaceTextureCreated");
            this.surfaceTextureListener.onSurfaceTextureCreated(this.surfaceTexture);
        }

    }

    /**
     * An exception from updateTexImage is only logged. The transform matrix is still read, so
     * drawing goes on with whatever image the texture last held. Needs the surfaceTexture created
     * in onSurfaceCreated.
     */
    private void updateSurfaceTexture() {
        try {
            this.surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        this.surfaceTexture.getTransformMatrix(this.textureMatrix);
    }

    /**
     * Does nothing without a modifier. Otherwise the modifier gets the renderer, bytes, frame,
     * corrected orientation and output size; its work is committed on the renderer, and the
     * renderer's output texture id is saved for textureListener.
     */
    private void runTextureModifier() {
        if (this.textureModifier != null) {
            this.renderParams.renderer = this.renderer;
            this.renderParams.data = this.frameBuffer;
            this.renderParams.frame = this.pendingFrame;
            this.renderParams.orientation = this.orientation;
            this.renderParams.width = this.outputSize.width;
            this.renderParams.height = this.outputSize.height;
            this.textureModifier.modifyTexture(this.renderParams);
            this.renderer.commit();
            this.outputTextureIds[0] = this.renderer.getOutputTexture();
        }

    }

    /**
     * Builds the watermark quad in normalized device coordinates (-1 to 1, y up), each side being
     * the watermark's share of the record size times 2. Example: a 100x50 mark on a 1000x500
     * record gives 0.2 by 0.2. Position 1 then puts left and bottom at 0.8, so the quad spans 0.8
     * to 1.0 on both axes, which is the top-right corner.
     */
    protected FloatBuffer createWatermarkBuffer(int position, FrameSize waterMarkSize, FrameSize recordSize, boolean isMirrored) {
        float waterMarkWidth = (float)waterMarkSize.width / (float)recordSize.width * 2.0F;
        float waterMarkHeight = (float)waterMarkSize.height / (float)recordSize.height * 2.0F;
        float left;
        float bottom;
        // Mirroring maps 0 to 2, 1 to 3, 2 to 0 and 3 to 1. The mark moves to the opposite top or
        // bottom edge and keeps its left or right side.
        if (isMirrored) {
            position = (position + 2) % 4;
        }

        // 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right; any other value throws.
        switch (position) {
            case 0:
                left = -1.0F;
                bottom = 1.0F - waterMarkHeight;
                break;
            case 1:
                left = 1.0F - waterMarkWidth;
                bottom = 1.0F - waterMarkHeight;
                break;
            case 2:
                left = -1.0F;
                bottom = -1.0F;
                break;
            case 3:
                left = 1.0F - waterMarkWidth;
                bottom = -1.0F;
                break;
            default:
                throw new RuntimeException("invalid water mark position");
        }

        float right = left + waterMarkWidth;
        float top = bottom + waterMarkHeight;
        // Corners are listed as bottom-left, bottom-right, top-left, top-right.
        float[] vertexCoords = new float[]{left, bottom, right, bottom, left, top, right, top};
        return GlTextureUtils.createFloatBuffer(vertexCoords);
    }

    /**
     * The context, display and surfaces current on entry are saved so they can be made current
     * again after the callbacks below.
     */
    protected void onSurfaceCreated() {
        Log.i("FLY_STPlayView", "onSurfaceCreated");
        // 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA. 3042 is GL_BLEND, so blending
        // stays off here. The clear color is opaque black, used by the clears in renderFrame.
        GLES20.glBlendFunc(770, 771);
        GLES20.glDisable(3042);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        this.createSurfaceTexture();
        EGLContext currentContext = EGL14.eglGetCurrentContext();
        // Display 0 is EGL_DEFAULT_DISPLAY; 12377 and 12378 fetch the current draw surface and
        // read surface.
        EGLDisplay currentDisplay = EGL14.eglGetDisplay(0);
        EGLSurface previewDrawSurface = EGL14.eglGetCurrentSurface(12377);
        EGLSurface previewReadSurface = EGL14.eglGetCurrentSurface(12378);
        // The listener gets the context while it is current, and the saved bindings are restored
        // after it returns.
        if (this.glContextListener != null) {
            this.glContextListener.onContextReady(currentContext);
            Log.d("FLY_STPlayView", "make current after context callback");
            EGL14.eglMakeCurrent(currentDisplay, previewDrawSurface, previewReadSurface, currentContext);
        }

        if (this.glListener != null) {
            Log.d("FLY_STPlayView", "initGLResources");
            this.glListener.initGLResources();
        }

        // The shared-context thread is built from this context and the stored config, and the
        // preview bindings are made current again after it is constructed.
        if (this.createSharedContext) {
            EGLConfig config = RecordFlags.EGLConfigHolder.config;
            this.sharedContextThread = new EGL14ContextThread(currentContext, currentDisplay, config, this, this.useGles3 ? 3 : 2);
            Log.d("FLY_STPlayView", "make current after thread callback");
            EGL14.eglMakeCurrent(currentDisplay, previewDrawSurface, previewReadSurface, currentContext);
        }

        // 保存renderer
        this.renderer = new TextureRenderer();
        SurfaceTexturePlayView.this.pipeline.setRenderer(renderer);
    }

    protected void onSurfaceChanged(int width, int height) {
        Log.d("FLY_STPlayView", "onSurfaceChanged:" + width + "," + height);
        this.pipeline.setSurfaceSize(width, height);
    }

    /**
     * Hook called in renderFrame after the input texture is set and before the running check; it
     * is empty here.
     */
    protected void preRender() {
    }

    /**
     * Releases the surface texture and overlay texture, the shared-context thread and the
     * listener's resources, then the pipeline and the renderer. renderer ends up null, so
     * renderFrame must not run again until onSurfaceCreated has run.
     */
    protected void onDestroy() {
        Log.i("FLY_STPlayView", "onDestroy");
        this.releaseSurfaceTexture();
        if (this.overlayTextureIds != null) {
            GLES20.glDeleteTextures(1, this.overlayTextureIds, 0);
        }

        overlayTextureIds = null;
        if (this.sharedContextThread != null) {
            this.sharedContextThread.release();
            this.sharedContextThread = null;
        }
        if (this.glListener != null) {
            this.glListener.releaseGLResources();
        }
        this.firstFrameRendered = true;
        if (this.pipeline != null) {
            pipeline.release();
        }
        if (this.renderer != null) {
            this.renderer.release();
        }
        this.renderer = null;
    }

    /**
     * Runs as the event queued by applyOrientation. The pipeline gets the raw processOrientation,
     * while orientation, which the texture modifier reads, gets the corrected value.
     */
    protected void handleOrientationChanged() {
        Log.d("FLY_STPlayView", "handleOrientationChanged");
        this.pipeline.setOrientation(this.processOrientation);
        this.orientation = this.correctedOrientation;

    }

    protected void renderFrame() {
        // The newest image is latched first, even on frames where nothing else is drawn.
        this.updateSurfaceTexture();
        this.pipeline.beginFrame();
        // If the renderer has no input texture, the default framebuffer (36160 is GL_FRAMEBUFFER,
        // id 0) is only cleared (16384 is GL_COLOR_BUFFER_BIT) and the frame ends.
        if (this.renderer.getInputTexture() == 0) {
            GLES20.glBindFramebuffer(36160, 0);
            GLES20.glClear(16384);
        } else {
            //准备开始渲染
            this.pipeline.setInputTexture(this.textureIds[0], this.textureMatrix);
            this.preRender();
            if (this.running) {
                this.runTextureModifier();
                GLES20.glBindFramebuffer(36160, 0); //直接渲染到屏幕上了
                GLES20.glClear(16384);
                // glFinish blocks until all queued GL work is done, so the listener receives a
                // finished texture. Without a modifier it gets whatever outputTextureIds[0]
                // already holds.
                if (this.textureListener != null) {
                    GLES20.glFinish();
                    this.textureListener.onTextureUpdated(this.outputTextureIds[0], this.pipeline.getTransformMatrix());
                }

                // 3089 is GL_SCISSOR_TEST, switched on only around the pipeline render.
                if (this.scissorEnabled) {
                    GLES20.glEnable(3089);
                }

                if (this.clippingMode == 5) {
                    this.pipeline.render(this.renderPass);
                } else {
                    this.pipeline.render((RenderPass) null);
                }

                if (this.scissorEnabled) {
                    GLES20.glDisable(3089);
                }

                // The flag is cleared only when a callback is set. Without one, the check repeats
                // every frame, and the callback fires on the first frame drawn after it is set.
                if (this.firstFrameRendered) {
                    if (this.firstFrameCallback != null) {
                        Log.d("FLY_STPlayView", "onFirstFrameRendered");
                        this.firstFrameCallback.onFirstFrameRendered();
                        this.firstFrameRendered = false;
                    }
                }
            }

        }
    }

    public void setClippingMode(int mode) {
        //设置裁剪模式
        Log.d("FLY_STPlayView", "setClippingMode:" + mode);
        this.clippingMode = mode;
    }

    public void setDisableAutoMirrorWhenCapturing(boolean disableAutoMirror) {
        this.disableAutoMirror = disableAutoMirror;
    }

    public void setFirstFrameRenderCallback(PreviewCallbacks.FirstFrameCallback firstFrameCallback) {
        this.firstFrameCallback = firstFrameCallback;
    }

    public void setGLContextListener(GLContextListener listener) {
        this.glContextListener = listener;
    }

    public void setGLListener(RenderInterfaces.GLListener glListener) {
        Log.d("FLY_STPlayView", "setGLListener:" + (glListener == null ? "null" : ""));
        this.glListener = glListener;
    }

    /**
     * Always re-applies the orientation and queues an event, even when the hint is unchanged.
     */
    public void setHint(boolean hint) {
        Log.d("FLY_STPlayView", "setHint");
        this.hint = hint;
        this.applyOrientation();
    }

    /**
     * Repeating the current value does nothing and queues no event.
     */
    public void setProcessOrientation(int orientation) {
        if (this.processOrientation != orientation) {
            Log.d("FLY_STPlayView", "new processOrientation:" + Integer.toString(orientation));
            this.processOrientation = orientation;
            this.applyOrientation();
        }
    }

    /**
     * Read only in onSurfaceCreated, so it has to be set before the surface is created to have any
     * effect.
     */
    public void setShouldCreateSharedContextThread(boolean create) {
        this.createSharedContext = create;
    }

    public void setSurfaceTextureListener(RenderInterfaces.SurfaceTextureListener surfaceTextureListener) {
        Log.d("FLY_STPlayView", "setSurfaceTextureListener");
        this.surfaceTextureListener = surfaceTextureListener;
    }

    public void setTextureListener(TextureListener listener) {
        this.textureListener = listener;
    }

    public void setTextureModifier(RenderInterfaces.TextureModifier textureModifier) {
        Log.d("FLY_STPlayView", "setTextureMidifier:" + (textureModifier == null ? "null" : ""));
        this.textureModifier = textureModifier;
    }

    /**
     * The same RectF instance is used when the queued event runs, so any change the caller makes
     * before then is seen.
     */
    public void setValidRect(final RectF rect) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                SurfaceTexturePlayView.this.pipeline.setValidRect(rect);
            }
        });
    }

    public void setWaterMarkPosition(int waterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition;
    }

    public void setWaterMarkSize(FrameSize waterMarkSize) {
        this.waterMarkSize = waterMarkSize;
    }

    /**
     * Called during onSurfaceCreated with the view's context. The view restores its own bindings
     * afterwards.
     */
    public interface GLContextListener {
        void onContextReady(EGLContext context);
    }

    /**
     * Receives the modifier's output texture id and the pipeline transform after glFinish, on each
     * frame drawn while running.
     */
    public interface TextureListener {
        void onTextureUpdated(int textureId, float[] matrix);
    }
}
