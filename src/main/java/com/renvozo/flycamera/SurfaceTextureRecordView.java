/*
 * Adds recording to the play view. A MediaEncoder supplies an input surface and a frame size when
 * it is prepared. Its video start and stop events turn a record surface on and off. For each
 * camera frame, the record surface's listener decides whether to draw it into that surface and at
 * what presentation time. setRecordTexture copies a texture into an FBO-backed texture that the
 * next recorded frame uses once. A separate set of helpers allocates a pixel pack buffer, a
 * texture, RGBA and YUV byte arrays and a conversion thread whose runnable turns RGBA into YUV for
 * a continuous-capture callback.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.renvozo.timestamp.TimeStamper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SurfaceTextureRecordView extends SurfaceTexturePlayView {

    /**
     * Created and prepared in the constructor; its prepare callback fills recordSurface and
     * frameSize.
     */
    protected MediaEncoder encoder;

    private boolean mirrorWhenRecord;

    /**
     * Encoder input surface, stored only when onPrepare reports 0; while it is null the video
     * start and stop callbacks do nothing.
     */
    private Surface recordSurface;

    /**
     * Sized width*height*4 and width*height*3/2, so 1280x720 gives 3,686,400 RGBA bytes and
     * 1,382,400 YUV bytes.
     */
    byte[] rgbaBytes;
    ByteBuffer pixelBuffer;
    byte[] yuvBytes;
    HandlerThread convertThread;
    Handler convertHandler;
    ContinuousCapture.FrameCallback continousCaptureCallback;
    /**
     * Nanoseconds between encoded frames, derived from the encoder frame rate; 30 fps gives about
     * 33.3 million.
     */
    float frameIntervalNs;
    /**
     * Presentation time of the last frame drawn; starting one interval plus 1 below zero lets the
     * first frame pass the interval check.
     */
    float lastFrameTime;
    /**
     * Record size from the encoder, also used to size the conversion buffers; the frame listener
     * and buffer setup read it without a null check.
     */
    private FrameSize frameSize;
    int recordOrientation = 90;

    /**
     * Passed to startRecordSurface; onFrameAvailable returns true only after it has drawn a frame
     * and set its presentation time.
     */
    private RecordFrameListener recordFrameListener = new RecordFrameListener() {
        @Override
        public void onSurfaceCreated() {
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
        }

        @Override
        public boolean onFrameAvailable() {
            // Returning here, before any timestamp bookkeeping, keeps discarded frames from fixing
            // recordStartTimestamp.
            if (SurfaceTextureRecordView.this.discardVideoFrame) {
                return false;
            }
            // A timestamp of 0 is treated as no frame yet.
            if (SurfaceTextureRecordView.this.surfaceTexture == null || SurfaceTextureRecordView.this.surfaceTexture.getTimestamp() == 0) {
                Log.e("FLY_STRecordView", "invalid surface texture timestamp");
                return false;
            } else if (SurfaceTextureRecordView.this.renderer.getWidth() == 0) {
                Log.w("FLY_STRecordView", "texture not yet inited");
                return false;
            } else {
                long timestamp = SurfaceTextureRecordView.this.surfaceTexture.getTimestamp();
                // Negative timestamps fall back to wall-clock milliseconds scaled to nanoseconds.
                if (timestamp < 0) {
                    timestamp = System.currentTimeMillis() * 1000000;
                }
                // The first accepted frame after onVideoShouldStart resets the start becomes time
                // zero.
                if (SurfaceTextureRecordView.this.recordStartTimestamp < 0) {
                    SurfaceTextureRecordView.this.recordStartTimestamp = timestamp;
                }
                long elapsed = timestamp - SurfaceTextureRecordView.this.recordStartTimestamp;
                // A time stamper both filters frames and remaps their time; without one, elapsed
                // time is divided by the speed, so 2 s at speed 2.0 becomes 1 s.
                if (SurfaceTextureRecordView.this.timeStamper != null) {
                    if (!SurfaceTextureRecordView.this.timeStamper.shouldRecord(elapsed)) {
                        return false;
                    }
                    elapsed = SurfaceTextureRecordView.this.timeStamper.getFrameTime(elapsed);
                } else {
                    elapsed = (long) (elapsed / SurfaceTextureRecordView.this.recordSpeed);
                }
                // Frames inside the first discardDelta of scaled time are dropped, and later ones
                // are shifted back by it: with a 500 ms delta, 800 ms becomes 300 ms.
                if (elapsed < SurfaceTextureRecordView.this.discardDelta) {
                    return false;
                }
                long presentationTime = elapsed - SurfaceTextureRecordView.this.discardDelta;
                // when speeding up or time stamping, drop frames that come sooner than the encoder frame interval
                if (!((SurfaceTextureRecordView.this.recordSpeed > 1.01f || SurfaceTextureRecordView.this.timeStamper != null) && ((float) (presentationTime - SurfaceTextureRecordView.this.lastFrameTime)) < SurfaceTextureRecordView.this.frameIntervalNs)) {
                    // At normal speed without a stamper every frame passes; at 2x and 30 fps, a
                    // frame 20 ms after the last one drawn is under 33.3 ms and is dropped.
                    SurfaceTextureRecordView.this.lastFrameTime = (float) presentationTime;
                    // The copied texture is used once; if nothing was copied since the last frame,
                    // id 0 is passed.
                    int textureId = SurfaceTextureRecordView.this.textureUpdated ? SurfaceTextureRecordView.this.recordTextureId : 0;
                    SurfaceTextureRecordView.this.textureUpdated = false;
                    SurfaceTextureRecordView.this.pipeline.renderRecordFrame(SurfaceTextureRecordView.this.mirrorWhenRecord, textureId, SurfaceTextureRecordView.this.frameSize.width, SurfaceTextureRecordView.this.frameSize.height, SurfaceTextureRecordView.this.recordOrientation);
                    if (SurfaceTextureRecordView.this.recordWithWaterMark && SurfaceTextureRecordView.this.overlayTextureIds != null) {
                        // The watermark is drawn over the full record viewport with GL_ONE,
                        // GL_ONE_MINUS_SRC_ALPHA blending, and blending is switched off again
                        // afterwards.
                        GLES20.glViewport(0, 0, SurfaceTextureRecordView.this.frameSize.width, SurfaceTextureRecordView.this.frameSize.height);
                        GLES20.glEnable(3042);
                        GLES20.glBlendFunc(1, 771);
                        SurfaceTextureRecordView.this.pipeline.getOverlayRenderer().drawOverlay(SurfaceTextureRecordView.this.watermarkBuffer, RenderConstants.TEXTURE_COORDS, SurfaceTextureRecordView.this.overlayTextureIds, 3553, 0, RenderConstants.VERTEX_MATRIX, RenderConstants.OVERLAY_TEXTURE_MATRIX);
                        GLES20.glDisable(3042);
                    }
                    // The encoder takes pts in microseconds, so the nanosecond time is divided by
                    // 1000.
                    SurfaceTextureRecordView.this.setPresentationTime(presentationTime);
                    SurfaceTextureRecordView.this.encoder.writePts(presentationTime / 1000);
                    return true;
                }
                return false;
            }
        }

        @Override
        public void onDestroy() {
            Log.d("FLY_STRecordView", "onDestroy");
        }
    };
    /**
     * -1 means no frame has been accepted since recording started.
     */
    private long recordStartTimestamp = -1;
    private boolean recordWithWaterMark = false;
    private FloatBuffer watermarkBuffer = null;
    private TimeStamper timeStamper;
    float[] transformMatrix = null;
    private boolean usePBO = true;
    private int pboId = -1;
    private int yuvTextureId = -1;
    private boolean frameProcessing = false;
    /**
     * Cleared by convertRunnable only after the capture callback returns.
     */
    boolean convertPending = false;
    /**
     * Converts rgbaBytes into yuvBytes at frameSize and passes the YUV array to the capture
     * callback, so both arrays are in use by the conversion thread while it runs.
     */
    private Runnable convertRunnable = new Runnable() {
        @Override
        public void run() {
            ColorConverter.convertRgbaToYuv(SurfaceTextureRecordView.this.rgbaBytes, SurfaceTextureRecordView.this.yuvBytes, SurfaceTextureRecordView.this.frameSize.width, SurfaceTextureRecordView.this.frameSize.height);
            SurfaceTextureRecordView.this.continousCaptureCallback.onFrame(SurfaceTextureRecordView.this.yuvBytes);
            SurfaceTextureRecordView.this.convertPending = false;
        }
    };
    /**
     * True between onSurfaceCreated and onDestroy; decides whether a new capture size rebuilds
     * buffers on the GL thread or is only stored.
     */
    private boolean windowAttached = false;
    private boolean pendingSoftRecord = false;
    /**
     * Divisor for elapsed time when no time stamper is set; setRecordSpeed rejects values at or
     * below 1e-5.
     */
    private float recordSpeed = 1.0f;
    boolean discardVideoFrame = false;
    /**
     * This field and the three after it describe the copy target for setRecordTexture; 0 means it
     * does not exist, and the width and height are the renderer size it was built for.
     */
    private int recordTextureId = 0;
    private int fboWidth = 0;
    private int fboHeight = 0;
    private int fboId = 0;
    /**
     * Set by a successful copy and cleared when a recorded frame consumes it.
     */
    private boolean textureUpdated = false;
    /**
     * Nanoseconds of recorded time to skip at the start.
     */
    long discardDelta = 0L;

    public SurfaceTextureRecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    /**
     * Prepares the encoder and then registers its state and video listeners, which hold all the
     * wiring between encoder events and the record surface.
     */
    private void initialize() {
        MediaEncoder mediaEncoder = new MediaEncoder();
        this.encoder = mediaEncoder;
        mediaEncoder.prepare();
        this.encoder.setAudioEnabled(true);
        this.encoder.setRecordStateListener(new MediaEncoder.RecordStateListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onPrepare(int result) {
                Log.d("FLY_STRecordView", "onPrepare");
                // Only a successful prepare stores the surface and size; on failure, the earlier
                // values are kept.
                if (result == 0) {
                    SurfaceTextureRecordView surfaceTextureRecordView = SurfaceTextureRecordView.this;
                    surfaceTextureRecordView.recordSurface = surfaceTextureRecordView.encoder.getSurface();
                    SurfaceTextureRecordView surfaceTextureRecordView2 = SurfaceTextureRecordView.this;
                    surfaceTextureRecordView2.frameSize = surfaceTextureRecordView2.encoder.getFrameSize();
                }
            }

            @Override
            public void onRecordStart(int result) {
                Log.d("FLY_STRecordView", "onRecordStart");
            }

            @Override
            public void onRecordStop(int result) {
                Log.d("FLY_STRecordView", "onRecordStop");
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
        this.encoder.setVideoEventListener(new MediaEncoder.VideoEventListener() {
            @Override
            public void onVideoShouldStart() {
                Log.d("FLY_STRecordView", "onVideoShouldStart");
                if (SurfaceTextureRecordView.this.recordSurface != null) {
                    // Reset so that the first frame of this recording becomes time zero.
                    SurfaceTextureRecordView.this.recordStartTimestamp = -1L;
                    if (SurfaceTextureRecordView.this.recordWithWaterMark && SurfaceTextureRecordView.this.waterMarkSize != null) {
                        SurfaceTextureRecordView surfaceTextureRecordView = SurfaceTextureRecordView.this;
                        surfaceTextureRecordView.watermarkBuffer = surfaceTextureRecordView.createWatermarkBuffer(surfaceTextureRecordView.waterMarkPosition, SurfaceTextureRecordView.this.waterMarkSize, SurfaceTextureRecordView.this.frameSize, false);
                    } else {
                        SurfaceTextureRecordView.this.watermarkBuffer = null;
                    }
                    // Lets setRecordTexture copy textures while recording.
                    SurfaceTextureRecordView.this.recordFlags.eglConfigHolder.enabled = true;
                    SurfaceTextureRecordView surfaceTextureRecordView2 = SurfaceTextureRecordView.this;
                    surfaceTextureRecordView2.startRecordSurface(surfaceTextureRecordView2.recordSurface, SurfaceTextureRecordView.this.recordFrameListener);
                    int frameRate = SurfaceTextureRecordView.this.encoder.getFrameRate();
                    // An unknown or zero rate falls back to 24 fps, about 41.7 ms per frame.
                    if (frameRate <= 0) {
                        frameRate = 24;
                    }
                    SurfaceTextureRecordView.this.frameIntervalNs = (1.0f / frameRate) * 1.0E9f;
                    SurfaceTextureRecordView.this.lastFrameTime = (-SurfaceTextureRecordView.this.frameIntervalNs) - 1.0f;
                }
            }

            @Override
            public void onVideoShouldStop() {
                Log.d("FLY_STRecordView", "onVideoShouldStop");
                if (SurfaceTextureRecordView.this.recordSurface != null) {
                    // Stops texture copies before the record surface is stopped.
                    SurfaceTextureRecordView.this.recordFlags.eglConfigHolder.enabled = false;
                    SurfaceTextureRecordView surfaceTextureRecordView = SurfaceTextureRecordView.this;
                    surfaceTextureRecordView.stopRecordSurface(surfaceTextureRecordView.recordSurface);
                }
            }
        });
    }

    /**
     * Frees any earlier conversion resources and thread, allocates new buffers for frameSize, and
     * starts a thread named colorSpaceConvert with a handler on its looper.
     */
    private void applyOrientation() {
        Log.d("FLY_STRecordView", "genSoftRecordResources");
        updateSurfaceTexture();
        releaseSurfaceTexture();
        HandlerThread handlerThread = new HandlerThread("colorSpaceConvert");
        this.convertThread = handlerThread;
        handlerThread.start();
        this.convertHandler = new Handler(this.convertThread.getLooper());
    }

    private void releaseSurfaceTexture() {
        // RGBA size in bytes; 1280x720 gives 3,686,400.
        int bufferSize = this.frameSize.width * this.frameSize.height * 4;
        int[] bufferIds = new int[1];
        GLES30.glGenBuffers(1, bufferIds, 0);
        this.pboId = bufferIds[0];
        // Creates a pixel pack buffer with stream-read usage and no initial data, then unbinds it
        // so later pack reads are unaffected.
        GLES30.glBindBuffer(35051, this.pboId);
        GLES30.glBufferData(35051, bufferSize, null, 35050);
        GLES30.glBindBuffer(35051, 0);
        int[] textureIds = new int[1];
        GlTextureUtils.createTextures(textureIds, this.frameSize.width, this.frameSize.height);
        this.yuvTextureId = textureIds[0];
        int width = this.frameSize.width;
        int height = this.frameSize.height;
        this.rgbaBytes = new byte[width * height * 4];
        this.yuvBytes = new byte[((width * height) * 3) / 2];
        // The direct buffer is kept when its capacity already matches and is reallocated only on a
        // size change.
        if (this.pixelBuffer == null || this.pixelBuffer.capacity() != bufferSize) {
            this.pixelBuffer = ByteBuffer.allocateDirect(bufferSize);
            this.pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) this.pixelBuffer).rewind();
            ((Buffer) this.pixelBuffer).position(0);
        }
    }

    /**
     * Deletes the YUV texture and pixel buffer if present and resets their ids to -1, so a
     * repeated call does nothing.
     */
    private void createSurfaceTexture() {
        if (this.yuvTextureId != -1) {
            int[] textureIds = {this.yuvTextureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            this.yuvTextureId = -1;
        }
        if (this.pboId != -1) {
            int[] bufferIds = {this.pboId};
            GLES30.glDeleteBuffers(1, bufferIds, 0);
            this.pboId = -1;
        }
    }

    /**
     * Deletes the GL objects, then quits the conversion looper, which drops messages that have not
     * run yet.
     */
    private void updateSurfaceTexture() {
        Log.d("FLY_STRecordView", "release soft record resources");
        createSurfaceTexture();
        HandlerThread handlerThread = this.convertThread;
        if (handlerThread != null) {
            handlerThread.quit();
            this.convertThread = null;
            this.convertHandler = null;
        }
    }

    /**
     * Deletes the copy texture and FBO and zeroes their size, so the next setRecordTexture call
     * rebuilds both.
     */
    private void runTextureModifier() {
        if (this.recordTextureId != 0) {
            int[] textureIds = {this.recordTextureId};
            GLES20.glDeleteTextures(1, textureIds, 0);
            this.recordTextureId = 0;
        }
        if (this.fboId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{this.fboId}, 0);
            this.fboId = 0;
        }
        this.fboWidth = 0;
        this.fboHeight = 0;
        this.textureUpdated = false;
    }

    @Override
    protected void onSurfaceCreated() {
        super.onSurfaceCreated();
        this.windowAttached = true;
        // Conversion resources requested before the surface existed are created now that GL is
        // available.
        if (this.pendingSoftRecord) {
            this.pendingSoftRecord = false;
            applyOrientation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateSurfaceTexture();
        this.windowAttached = false;
        runTextureModifier();
    }

    @Override
    protected void renderFrame() {
        super.renderFrame();
    }

    public MediaEncoder getEncoder() {
        return this.encoder;
    }

    public void setContinousCaptureCallback(ContinuousCapture.FrameCallback frameCallback) {
        this.continousCaptureCallback = frameCallback;
    }

    /**
     * When attached, the comparison and rebuild run on the GL thread so the GL objects are
     * recreated in that context; otherwise the size is only stored.
     */
    public void setContinousCaptureFrameSize(final FrameSize frameSize) {
        if (this.windowAttached) {
            runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    if (SurfaceTextureRecordView.this.frameSize.width != frameSize.width || SurfaceTextureRecordView.this.frameSize.height != frameSize.height) {
                        SurfaceTextureRecordView.this.frameSize = frameSize;
                        SurfaceTextureRecordView.this.createSurfaceTexture();
                        SurfaceTextureRecordView.this.releaseSurfaceTexture();
                    }
                }
            });
        } else {
            this.frameSize = frameSize;
        }
    }

    public void setDiscardDelta(long deltaMs) {
        // Milliseconds to nanoseconds, so 500 becomes 500,000,000.
        this.discardDelta = deltaMs * 1000000;
    }

    public void setDiscardVideoFrame(boolean discard) {
        this.discardVideoFrame = discard;
    }

    public void setRecordOrientation(int orientation) {
        this.recordOrientation = orientation;
    }

    public void setRecordSpeed(float speed) {
        // Zero, negative and near-zero speeds are logged and ignored, keeping the previous speed.
        if (speed <= 1.0E-5f) {
            Log.e("FLY_STRecordView", "invalid record speed:" + speed);
            return;
        }
        this.recordSpeed = speed;
    }

    /**
     * Acts only while recording is enabled; the copy target is rebuilt when it is missing or when
     * the renderer size has changed since it was built.
     */
    public void setRecordTexture(int textureId) {
        if (this.recordFlags.eglConfigHolder.enabled) {
            int[] ids = new int[1];
            if (this.recordTextureId == 0 || this.fboId == 0 || this.fboWidth != this.renderer.getWidth() || this.fboHeight != this.renderer.getHeight()) {
                runTextureModifier();
                this.fboWidth = this.renderer.getWidth();
                this.fboHeight = this.renderer.getHeight();
                GlTextureUtils.createTextures(ids, this.fboWidth, this.fboHeight);
                this.recordTextureId = ids[0];
                ids[0] = 0;
                GLES20.glGenFramebuffers(1, ids, 0);
                this.fboId = ids[0];
                ids[0] = 0;
                GLES20.glBindFramebuffer(36160, this.fboId);
                GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.recordTextureId, 0);
                // On an incomplete framebuffer nothing is copied, and the texture and FBO are
                // freed so the next call rebuilds them.
                if (GLES20.glCheckFramebufferStatus(36160) != 36053) {
                    Log.e("FLY_STRecordView", "bind fbo error");
                    runTextureModifier();
                    return;
                }
            }
            // The reused array now carries the source texture id for the copy into the FBO.
            ids[0] = textureId;
            this.pipeline.getCopyRenderer().copy(RenderConstants.VERTEX_COORDS, RenderConstants.TEXTURE_COORDS, ids, 3553, this.fboId, RenderConstants.VERTEX_MATRIX, RenderConstants.COPY_TEXTURE_MATRIX);
            this.textureUpdated = true;
        }
    }

    public void setRecordWithWaterMark(boolean withWaterMark) {
        this.recordWithWaterMark = withWaterMark;
    }

    public void setTimeStamper(TimeStamper timeStamper) {
        this.timeStamper = timeStamper;
    }

    public void setUsePBO(boolean usePBO) {
        this.usePBO = usePBO;
    }

    public void setXMirrorWhenRecord(boolean mirror) {
        this.mirrorWhenRecord = mirror;
    }
}
