/*
 * Draws a GL texture into a video encoder's input surface and feeds audio bytes to the same
 * encoder from a background thread. start creates the AvEncoder, registers its callbacks and
 * applies the RecordConfig. The prepare callback hands back the input Surface. The video start and
 * stop callbacks only set flags, and renderFrame acts on them the next time it is called.
 * updateGLContext must run on a thread with a current EGL context before renderFrame, because it
 * captures that context, its display and a recordable config; releaseGLContext drops them again.
 */
package com.renvozo.media.encoder;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.renvozo.opengl.FlyGlUtils;
import com.renvozo.opengl.FlyTextureProgram;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class GlAvRecorder {

    protected AvEncoder recorder;
    private RecordConfig config;

    /**
     * Surface that the encoder returns after a successful prepare; renderFrame wraps it in an EGL
     * window surface.
     */
    Surface inputSurface;
    AvEncoder.Size videoSize;
    EGLDisplay eglDisplay;
    EGLConfig eglConfig;
    /**
     * EGL window surface over inputSurface; while it is null, renderFrame draws nothing.
     */
    EGLSurface encoderSurface;
    /**
     * The surfaces that were current when renderFrame was entered, saved so they can be made
     * current again after the encoder frame is swapped.
     */
    EGLSurface previousReadSurface;
    EGLSurface previousDrawSurface;
    EGLContext eglContext;
    FlyTextureProgram textureProgram;
    /**
     * Set from encoder callbacks and consumed by renderFrame, so EGL surface creation and
     * destruction happen inside renderFrame, alongside the captured context.
     */
    boolean surfaceCreateRequested = false;
    boolean surfaceReleaseRequested = false;

    Thread audioThread;

    /**
     * Fills buffer with up to size bytes and returns how many it wrote; a result of zero or less
     * means nothing is fed on that pass.
     */
    public interface AudioDataSource {
        int dataForAudioEncoder(ByteBuffer buffer, int size);
    }

    /**
     * Four vertices drawn as a strip that covers clip space; each pairs with the texCoord at the
     * same index, so (-1,-1) samples (0,0) and (1,1) samples (1,1), mapping the whole texture onto
     * the viewport.
     */
    private static final float[] vertexCoords = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] texCoords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private static final FloatBuffer vertexBuffer = FlyGlUtils.createFloatBuffer(vertexCoords);
    private static final FloatBuffer texCoordBuffer = FlyGlUtils.createFloatBuffer(texCoords);
    private static final float[] fillColor = {1.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] identityMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * One-element array because the texture program's draw takes an array of ids; renderFrame
     * overwrites slot 0 on each frame.
     */
    int[] textureId = new int[1];


    /**
     * Body of audioThread: each pass asks the source for up to 2048 bytes in the direct buffer,
     * copies them into the byte array and hands them to the encoder. The stop flag is checked only
     * between reads.
     */
    Runnable audioLoop = new Runnable() {
        @Override
        public void run() {
            while (!audioLoopStop) {
                audioByteBuffer.clear();
                // The requested size is the byte array's length, 2048, which equals the direct
                // buffer's capacity, so a full read fits both.
                int size = audioSource.dataForAudioEncoder(audioByteBuffer, audioBuffer.length);
                if (size > 0) {
                    audioByteBuffer.get(audioBuffer, 0, size);
                    recorder.feedAudio(audioBuffer, size);
                }
            }
        }
    };

    /**
     * volatile so that a stop set on the callback thread is seen by the audio loop.
     */
    volatile boolean audioLoopStop = false;
    byte[] audioBuffer = new byte[2 * 1024];
    ByteBuffer audioByteBuffer = ByteBuffer.allocateDirect(2 * 1024);
    AudioDataSource audioSource;

    int[] eglAttribs;

    /**
     * Requests an RGBA8888, ES2-renderable config flagged as recordable, which Android uses for
     * surfaces that feed a video encoder, and returns the first match.
     */
    private EGLConfig chooseEglConfig() {
        eglAttribs = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] numEglConfigs = new int[1];

        if (!EGL14.eglChooseConfig(eglDisplay, eglAttribs, 0, eglConfigs, 0, eglConfigs.length, numEglConfigs, 0)) {
            throw new RuntimeException("failed to find valid RGB8888 EGL14 EGLConfig");
        }
        return eglConfigs[0];
    }

    public AvEncoder getRecorder() {
        return recorder;
    }

    /**
     * Called once per frame with a texture id and a time in milliseconds. Pending release or
     * create requests are handled first: a release ends the call without drawing, and a missing
     * surface skips the frame. Otherwise it makes the encoder surface current, draws the texture
     * across the full video size, notifies the encoder, swaps, and then restores the previous
     * surfaces on the same context.
     */
    public void renderFrame(int inputTextureId, long timestampMs) {
        if (surfaceReleaseRequested) {
            surfaceReleaseRequested = false;
            EGL14.eglDestroySurface(eglDisplay, encoderSurface);
            encoderSurface = null;
            return;
        }

        if (surfaceCreateRequested) {
            surfaceCreateRequested = false;

            final int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };

            encoderSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, inputSurface, surfaceAttribs, 0);

            if (encoderSurface == EGL14.EGL_NO_SURFACE) {
                throw new RuntimeException("create eglSurface failed");
            }

            // The size is read only when the surface is created, so the viewport keeps the encoder
            // size from that moment.
            videoSize = recorder.getVideoSize();
        }

        if (encoderSurface == null) {
            return;
        }

        previousDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        previousReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

        boolean makeOk = false;
        // Up to three attempts; if all three fail, the frame is abandoned with an exception.
        for (int i = 0; i < 3; i++) {
            makeOk = EGL14.eglMakeCurrent(eglDisplay, encoderSurface, encoderSurface, eglContext);
            if (makeOk) {
                break;
            }
        }

        if (!makeOk) {
            throw new RuntimeException("make current with video input surface failed");
        }

        textureId[0] = inputTextureId;

        GLES20.glViewport(0, 0, videoSize.width, videoSize.height);
        textureProgram.draw(vertexBuffer, texCoordBuffer, textureId, GLES20.GL_TEXTURE_2D, 0, fillColor, identityMatrix);

        // The encoder is told about the frame before the buffer is swapped into its surface.
        recorder.pushVideoFrame(timestampMs);

        EGLExt.eglPresentationTimeANDROID(eglDisplay, encoderSurface, timestampMs * 1000);
        EGL14.eglSwapBuffers(eglDisplay, encoderSurface);

        // Restores the caller's draw and read surfaces with the same retry rule, so the caller's
        // own rendering carries on after this call.
        makeOk = false;
        for (int i = 0; i < 3; i++) {
            makeOk = EGL14.eglMakeCurrent(eglDisplay, previousDrawSurface, previousReadSurface, eglContext);
            if (makeOk) {
                break;
            }
        }
        if (!makeOk) {
            throw new RuntimeException("make current with screen surface failed");
        }
    }

    /**
     * Builds a fresh AvEncoder on every call, capped at 20 minutes (20*60*1000 = 1,200,000 ms),
     * and wires its callbacks before the config is applied.
     */
    public void start(RecordConfig config) {
        this.config = config;

        recorder = new AvEncoder();
        recorder.init();
        recorder.setMaxDuration(20 * 60 * 1000L);

        recorder.addRecordListener(new AvEncoder.RecordListener() {
            @Override
            public void onRecordPrepare(int ret) {
                // The input surface is fetched only when prepare reports 0; for any other code,
                // inputSurface keeps its previous value.
                if (ret == 0) {
                    inputSurface = recorder.createInputSurface();
                }
            }

            @Override
            public void onRecordStart(int ret) {

            }

            @Override
            public void onRecordStop(int ret) {

            }

            @Override
            public void onVideoFileAvailable() {

            }

            @Override
            public void onRecordProgress(long ms) {

            }
        });

        recorder.setVideoCallback(new AvEncoder.VideoCallback() {
            @Override
            public void start() {
                // Only sets a flag; the EGL surface is created on the next renderFrame call.
                surfaceCreateRequested = true;
            }

            @Override
            public void stop() {
                surfaceReleaseRequested = true;
            }
        });

        recorder.setAudioCallback(new AvEncoder.AudioCallback() {
            @Override
            public void start() {
                // Any running audio thread is stopped and joined first, so only one loop reads the
                // source at a time.
                if (audioThread != null) {
                    audioLoopStop = true;
                    try {
                        audioThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                audioLoopStop = false;
                audioThread = new Thread(audioLoop);
                audioThread.start();
            }

            @Override
            public void stop() {
                // join returns once the loop sees the flag, which happens after the current
                // dataForAudioEncoder call has returned.
                audioLoopStop = true;
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                audioThread = null;
            }
        });

        applyConfig(config);
    }

    public void setAudioSource(AudioDataSource audioDataSource) {
        audioSource = audioDataSource;
    }

    public RecordConfig getConfig() {
        return config;
    }

    /**
     * Copies each RecordConfig setting onto the current encoder; recorder must already exist, so
     * start has to run first.
     */
    public void applyConfig(RecordConfig config) {
        recorder.setOutputPath(config.getOutputPath());
        recorder.setVideoSize(config.getWidth(), config.getHeight());
        recorder.setIFrameInterval(config.getIFrameInterval());
        recorder.setFrameRate(config.getFrameRate());
        recorder.setVideoBitrate(config.getVideoBitrate());
        recorder.setAudioBitrate(config.getAudioBitrate());
        recorder.setSampleRate(config.getSampleRate());
        recorder.setAudioChannels(config.getAudioChannels());
    }

    /**
     * Must run on a thread whose EGL context is current: it builds the texture program there and
     * captures that context and its display for renderFrame.
     */
    @TargetApi(17)
    public void updateGLContext() {
        Log.d("MTAVRecorder", "updateGLContext");

        textureProgram = new FlyTextureProgram(1);

        eglContext = EGL14.eglGetCurrentContext();
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglConfig = chooseEglConfig();
    }

    @TargetApi(17)
    public void releaseGLContext() {
        Log.d("MTAVRecorder", "beforeReleaseGLContext");

        if (textureProgram != null) {
            textureProgram.release();
            textureProgram = null;
        }

        // The encoder surface belongs to the old display, so it is destroyed now and creation is
        // requested again; after updateGLContext, the next renderFrame recreates it.
        if (encoderSurface != null) {
            EGL14.eglDestroySurface(eglDisplay, encoderSurface);
            encoderSurface = null;
            surfaceCreateRequested = true;
        }

        previousDrawSurface = null;
        previousReadSurface = null;
        eglDisplay = null;
        eglContext = null;
    }
}
