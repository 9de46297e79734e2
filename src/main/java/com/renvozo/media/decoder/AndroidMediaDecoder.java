/*
 * Decodes media with Android MediaCodec into an external OES texture that lives in a private EGL
 * pbuffer context, which can share objects with a context set through setSharedContext. Calls go
 * in order: configure creates the codec from a MediaFormat, codecOpen sets up EGL, the texture, a
 * SurfaceTexture and its Surface and starts the codec on that Surface, then the caller loops
 * dequeueInputBuffer, setInputBuffer and queueInputBuffer to feed data and dequeueOutputBuffer to
 * render frames, ending with codecClose. Decoded frames reach the texture through
 * onFrameAvailable, which signals awaitNewImage over a shared lock and flag. Status is returned as
 * the int codes below.
 */
package com.renvozo.media.decoder;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Surface;

import com.renvozo.opengl.FlyGlUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@Keep
public class AndroidMediaDecoder implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "AndroidMediaDecoder";
    /**
     * Gates the debug logs only.
     */
    private static final boolean VERBOSE = true;

    /**
     * Static, so it applies to every decoder whose eglSetup runs after setSharedContext; it is
     * read only there.
     */
    private static EGLContext mSharedContext = null;

    /**
     * Timeouts in microseconds: input waits 10 ms once a frame has been output, and output polls
     * for 100 µs.
     */
    private static final long DEQUEUQ_INPUT_TIMEOUT_US = 10000L;
    private static final long DEQUEUQ_OUTPUT_TIMEOUT_US = 100L;

    /**
     * Marks mOutputBufferId as holding no codec buffer; set after each release or non-buffer
     * result.
     */
    private static final int INVALID_VALUE = -1000;

    /**
     * Status codes returned by the public methods: zero is success, negatives are errors or
     * conditions the caller retries on (MT_EAGAIN) or reacts to.
     */
    private static final int MT_ERROR = -1;
    private static final int MT_OK = 0;
    private static final int MT_EAGAIN = -11;
    private static final int MT_END_OF_STREAM = -12;
    private static final int MT_DECODER_NOT_OPENED = -13;
    private static final int MT_DECODER_CHANGED = -15;

    private MediaCodec mDecoder = null;
    private MediaFormat mMediaFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;
    /**
     * Set only after start succeeds in codecOpen and cleared in codecClose; the dequeue, queue and
     * setInputBuffer calls return MT_DECODER_NOT_OPENED without it.
     */
    private boolean mCodecOpened = false;

    /**
     * Becomes true on the first rendered output frame; it shortens the input dequeue timeout and
     * lets flushBuffer run.
     */
    private boolean mOutputFirstFrame = false;

    private int mWidth = 0;
    private int mHeight = 0;
    private int mColorFormat = -1;

    /**
     * Index of the input buffer held between dequeueInputBuffer and queueInputBuffer, -1 when none
     * is held; the offset, size, time and flags below are staged by setInputBuffer.
     */
    private int mInputBufferId = -1;
    private ByteBuffer mInputBuffer = null;
    private int mInputBufferOffset = 0;
    private int mInputBufferSize = 0;
    private long mInputBufferTimeUs = 0L;
    private int mInputBufferFlags = 0;

    /**
     * Details of the last rendered output frame; mOutputBufferFlags also tells dequeueOutputBuffer
     * whether the end of stream was already reached.
     */
    private int mOutputBufferId = -1;
    private ByteBuffer mOutputBuffer = null;
    private int mOutputBufferOffset = 0;
    private int mOutputBufferSize = 0;
    private long mOutputBufferTimeUs = 0L;
    private int mOutputBufferFlags = 0;

    /**
     * 4x4 texture transform from SurfaceTexture.getTransformMatrix, refreshed on each latched
     * frame.
     */
    private float[] mOutputMatrix = new float[16];

    /**
     * One-element array because the GL texture calls take arrays; mOutputTexture mirrors its entry
     * and zero means no texture.
     */
    private int[] mCreateTexture = new int[1];
    private int mOutputTexture = 0;


    private Surface mSurface = null;
    private SurfaceTexture mSurfaceTexture = null;

    //egl
    private EGL10 mEgl = null;
    private EGLDisplay mEGLDisplay = EGL10.EGL_NO_DISPLAY; // EGL display
    private EGLContext mEGLContext = EGL10.EGL_NO_CONTEXT; // EGL render thread context
    private EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE; // EGL surface

    /**
     * Lock and flag shared by onFrameAvailable and awaitNewImage; the flag is only read and
     * written under the lock.
     */
    private Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable = false;

    /**
     * Only logs; callers judge failure from the EGL calls' own return values.
     */
    private void checkEglError(String msg) {
        int error = mEgl.eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            Log.e(TAG, msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Builds display, config, context and surface in that order, returning -1 (equal to MT_ERROR)
     * at the first step that fails and 0 otherwise.
     */
    private int eglSetup() {
        String error = "";
        mEgl = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
            error = "unable to get EGL14 display";
            Log.e(TAG, error);
            return -1;
        }
        int[] version = new int[2];
        if (!mEgl.eglInitialize(mEGLDisplay, version)) {
            mEGLDisplay = null;
            error = "unable to initialize EGL14";
            Log.e(TAG, error);
            return -1;
        }
        final int EGL_OPENGL_ES2_BIT = 4;
        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        // Asks for 8-bit RGBA, OpenGL ES 2 rendering and pbuffer support; only the first matching
        // config is taken.
        int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!mEgl.eglChooseConfig(mEGLDisplay, attribList, configs, configs.length,
                numConfigs)) {
            error = "unable to find RGB888+recordable ES2 EGL config";
            Log.e(TAG, error);
            return -1;
        }

        int[] attrib_list = {
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        // Passing mSharedContext makes textures created in this context usable in that one too.
        mEGLContext = mEgl.eglCreateContext(mEGLDisplay, configs[0], mSharedContext,
                attrib_list);
        checkEglError("eglCreateContext");
        if (mEGLContext == null) {
            error = "null context";
            Log.e(TAG, error);
            return -1;
        }
        // A 1x1 pbuffer is enough because frames go into the texture, not this surface; it exists
        // so the context can be made current.
        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL10.EGL_NONE
        };
        mEGLSurface = mEgl.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribs);
        checkEglError("eglCreatePbufferSurface");
        if (mEGLSurface == null || mEGLSurface == EGL10.EGL_NO_SURFACE) {
            error = "surface was null";
            Log.e(TAG, error);
            return -1;
        }
        return 0;
    }

    public static void setSharedContext(EGLContext context) {
        mSharedContext = context;
    }

    /**
     * Needs the EGL context current, since GL objects belong to the current context; codecOpen
     * calls makeCurrent first.
     */
    private int setup() {
        FlyGlUtils.createExternalOESTex(mCreateTexture);
        mOutputTexture = mCreateTexture[0];

        mSurfaceTexture = new SurfaceTexture(mOutputTexture);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // clear any pending EGL error
        mEgl.eglGetError();

        // This Surface is the output target handed to MediaCodec.configure, so decoded frames land
        // in the texture.
        mSurface = new Surface(mSurfaceTexture);

        return MT_OK;
    }

    /**
     * Waits once for up to 33 ms; if no frame was signalled by then it returns MT_EAGAIN, so the
     * loop never waits twice. On success the flag is cleared so each frame is latched once, then
     * updateTexImage copies the newest frame into the texture, which needs this decoder's EGL
     * context current on the calling thread.
     */
    public int awaitNewImage() {
        final int TIMEOUT_MS = 33;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling the caller if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        mFrameAvailable = false;
                        return MT_EAGAIN;
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    throw new RuntimeException(ie);
                }
            }
            mFrameAvailable = false;
        }

        // Latch the data.
        checkEglError("before updateTexImage");
        mSurfaceTexture.updateTexImage();
        // The matrix belongs to the frame just latched, so it is read after updateTexImage.
        mSurfaceTexture.getTransformMatrix(mOutputMatrix);
        return MT_OK;
    }


    /**
     * Stops the codec and tears down EGL, texture and surfaces through release; returns
     * MT_DECODER_NOT_OPENED when configure never created a codec or it was already closed.
     */
    @TargetApi(16)
    public int codecClose() {
        if (VERBOSE) {
            Log.d(TAG, "codecClose");
        }

        if (null == mDecoder) {
            return MT_DECODER_NOT_OPENED;
        }

        // If the codec throws, it is released all the same, and so are EGL, texture and surfaces;
        // the codec is marked closed.
        try{
            mDecoder.flush();
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        } catch (Throwable e){
            mDecoder.release();
            mDecoder = null;
            release();
            mCodecOpened = false;
            e.printStackTrace();
            Log.e(TAG, "AndroidMediaDecoder::codecClose----ERROR:"+e.toString());
            return MT_ERROR;
        }
        release();
        mCodecOpened = false;
        if (VERBOSE) {
            Log.d(TAG, "AndroidMediaDecoder::codecClose---END");
        }
        return MT_OK;
    }

    /**
     * Requires configure to have created mDecoder. Each step returns its code at the first
     * failure; when configuring or starting the codec fails, release undoes the EGL and surface
     * setup.
     */
    @TargetApi(16)
    public int codecOpen() {
        if (VERBOSE) {
            Log.d(TAG, "codecOpen");
        }

        if (null == mDecoder) {
            return MT_DECODER_NOT_OPENED;
        }
        int ret = MT_ERROR;
        ret = eglSetup();
        if (ret != MT_OK) {
            return ret;
        }

        // makeCurrent must precede setup so the texture is created in this decoder's context.
        ret = makeCurrent();
        if (ret != MT_OK) {
            return ret;
        }

        ret = setup();
        if (ret != MT_OK) {
            return ret;
        }

        try {
            // No crypto and flag 0 configure a decoder that renders to mSurface.
            mDecoder.configure(mMediaFormat, mSurface, null, 0);
        }catch(Throwable e){
            e.printStackTrace();
            Log.e(TAG, "AndroidMediaDecoder::configure---ERROR:"+e.toString());
            release();
            return MT_ERROR;
        }

        mBufferInfo = new MediaCodec.BufferInfo();

        int succeed = MT_ERROR;
        try{
            mDecoder.start();
            // Before Lollipop, buffers are reachable only through these arrays, fetched here and
            // refreshed on INFO_OUTPUT_BUFFERS_CHANGED; later versions fetch each buffer by index.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mInputBuffers = mDecoder.getInputBuffers();
                mOutputBuffers = mDecoder.getOutputBuffers();
            }
            mCodecOpened = true;
            // Clears a leftover end-of-stream flag so dequeueOutputBuffer does not report the end
            // at once.
            mOutputBufferFlags = 0;
            succeed = MT_OK;
        } catch (Throwable e){
            e.printStackTrace();
            Log.e(TAG, "AndroidMediaDecoder::codecOpen---ERROR:"+e.toString());
            mDecoder.release();
            mDecoder = null;
            mCodecOpened = false;
        }

        if(succeed != MT_OK){
            release();
            return MT_ERROR;
        }

        return MT_OK;
    }

    /**
     * Needs KitKat or later and a format with a MIME type; it only creates the codec, which
     * codecOpen then configures and starts.
     */
    @TargetApi(16)
    public int configure(MediaFormat format) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || format == null) {
            return MT_ERROR;
        }

        mMediaFormat = format;
        String mime = mMediaFormat.getString(MediaFormat.KEY_MIME);
        if(mime == null){
            return MT_ERROR;
        }

        try {
            mDecoder = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            return MT_ERROR;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return MT_ERROR;
        }

        // getInteger throws if the format lacks width or height; both are rounded down to even,
        // e.g. 1081 >> 1 = 540, << 1 = 1080.
        mWidth = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        mHeight = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

        mWidth = (mWidth>>1)<<1;
        mHeight = (mHeight>>1)<<1;

        return MT_OK;
    }

    @TargetApi(16)
    public int dequeueInputBuffer() {
        if(mCodecOpened != true){
            return MT_DECODER_NOT_OPENED;
        }

        try {
            // Waits up to 100 ms before the first frame is output and 10 ms after.
            if(!mOutputFirstFrame) {
                mInputBufferId = mDecoder.dequeueInputBuffer(100000);
            }else{
                mInputBufferId = mDecoder.dequeueInputBuffer(DEQUEUQ_INPUT_TIMEOUT_US);
            }
        }catch(IllegalStateException e){
            e.printStackTrace();
            Log.d(TAG, "AndroidMediaDecoder::dequeueInputBuffer---ERROR:"+e.toString());
            return MT_ERROR;
        }

        if (mInputBufferId>=0){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mInputBuffer = mInputBuffers[mInputBufferId];
            } else {
                mInputBuffer = mDecoder.getInputBuffer(mInputBufferId);
            }

            // clear resets position and limit so setInputBuffer writes from the start.
            mInputBuffer.clear();
        }else{
            if (VERBOSE) {
                Log.d(TAG, "AndroidMediaDecoder dequeueInputBuffer error");
            }

            mInputBuffer = null;
            return MT_EAGAIN;
        }

        return MT_OK;
    }

    @TargetApi(16)
    public int dequeueOutputBuffer() {
        if(mCodecOpened != true){
            return MT_DECODER_NOT_OPENED;
        }
        // The last frame handed out carried the end flag, so the stream has ended.
        if ((mOutputBufferFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            return MT_END_OF_STREAM;
        }

        try {
            mOutputBufferId = mDecoder.dequeueOutputBuffer(mBufferInfo, DEQUEUQ_OUTPUT_TIMEOUT_US);
        }catch(IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "AndroidMediaDecoder::dequeueOutputBuffer---ERROR:" + e.toString());
            return MT_ERROR;
        }

        switch (mOutputBufferId) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mOutputBuffers = mDecoder.getOutputBuffers();
                }
                // fall through
            case MediaCodec.INFO_TRY_AGAIN_LATER: //eagain
                mOutputBuffer = null;
                mOutputBufferId = INVALID_VALUE;
                return MT_EAGAIN;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: //decoder changed
                mMediaFormat = mDecoder.getOutputFormat();
                // getInteger throws if the new format has no color format key.
                mColorFormat = mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

                mOutputBuffer = null;
                mOutputBufferId = INVALID_VALUE;
                return MT_DECODER_CHANGED;
            default:
                break;
        }

        if(mBufferInfo.size > 0) {
            try {
                // Passing true renders the buffer to mSurface, which later triggers
                // onFrameAvailable.
                mDecoder.releaseOutputBuffer(mOutputBufferId, true);
            }catch(IllegalStateException e){
                e.printStackTrace();
                Log.d(TAG, "AndroidMediaDecoder::releaseOutputBuffer---ERROR:"+e.toString());
                return MT_ERROR;
            }

            mOutputBufferId = INVALID_VALUE;

            mOutputBufferOffset = mBufferInfo.offset;
            mOutputBufferSize = mBufferInfo.size;
            mOutputBufferTimeUs = mBufferInfo.presentationTimeUs;
            // Saved flags let the next call return MT_END_OF_STREAM when this frame carried the
            // end flag.
            mOutputBufferFlags = mBufferInfo.flags;

            mOutputFirstFrame = true;
            // Returns MT_EAGAIN if the frame does not reach the texture within 33 ms; its details
            // are already saved.
            return awaitNewImage();
        }else {
            // An empty buffer is handed back too, so the codec keeps its output buffers.
            try {
                mDecoder.releaseOutputBuffer(mOutputBufferId,false);
            }catch(IllegalStateException e){
                e.printStackTrace();
                Log.d(TAG, "AndroidMediaDecoder::releaseOutputBuffer---ERROR:"+e.toString());
                return MT_ERROR;
            }

            // An empty end-of-stream buffer ends the stream here without saving its flags.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return MT_END_OF_STREAM;
            }
        }

        return MT_OK;
    }

    /**
     * Flushes only after the first frame was output; clearing the saved flags lets
     * dequeueOutputBuffer deliver frames again after an end of stream. Exceptions are logged, not
     * returned.
     */
    @TargetApi(16)
    public void flushBuffer() {
        if(mDecoder == null){
            return;
        }
        if(mOutputFirstFrame) {
            try {
                mDecoder.flush();
                mOutputBufferFlags = 0;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d(TAG, "AndroidMediaDecoder::flushBuffer---ERROR:" + e.toString());
            }
            if (VERBOSE) {
                Log.d(TAG, "flushBuffer");
            }
        }
    }

    /**
     * Binds the context with the pbuffer as draw and read surface on the calling thread; GL calls
     * and updateTexImage depend on this.
     */
    public int makeCurrent() {
        if (!mEgl.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            Log.e(TAG, "eglMakeCurrent failed");
            return MT_ERROR;
        }
        return MT_OK;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "new frame available");
        synchronized (mFrameSyncObject) {
            if (mFrameAvailable) {
                Log.d(TAG, "mFrameAvailable already set, frame could be dropped");
            }
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    @TargetApi(16)
    public int queueInputBuffer() {
        if(mCodecOpened != true){
            return MT_DECODER_NOT_OPENED;
        }


        if(mInputBufferId >= 0){
            try {
                mDecoder.queueInputBuffer(mInputBufferId, mInputBufferOffset, mInputBufferSize, mInputBufferTimeUs, mInputBufferFlags);
            }catch(IllegalStateException e){
                e.printStackTrace();
                Log.d(TAG, "AndroidMediaDecoder::queueInputBuffer---ERROR:"+e.toString());
                return MT_ERROR;
            }

        }

        mInputBufferId = -1;
        return MT_OK;
    }

    /**
     * Deletes the texture before the context is destroyed, since deleting GL objects needs it,
     * then destroys the EGL surface and context, unbinds and terminates the display, and resets
     * the handles so a second call skips the texture and EGL steps. Surface and SurfaceTexture are
     * released last.
     */
    public void release() {
        if (mCreateTexture[0] != 0) {
            GLES20.glDeleteTextures(mCreateTexture.length, mCreateTexture, 0);
            mCreateTexture[0] = 0;
            mOutputTexture = 0;
            checkEglError("glDeleteTextures");
        }
        if (mEGLDisplay != EGL10.EGL_NO_DISPLAY) {
            mEgl.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEgl.eglDestroyContext(mEGLDisplay, mEGLContext);
            mEgl.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            mEgl.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL10.EGL_NO_DISPLAY;
        mEGLContext = EGL10.EGL_NO_CONTEXT;
        mEGLSurface = EGL10.EGL_NO_SURFACE;

        if(mSurface != null){
            mSurface.release();
        }

        if(mSurfaceTexture != null){
            mSurfaceTexture.release();
        }

        mSurface = null;
        mSurfaceTexture = null;
    }

    @TargetApi(16)
    public int setInputBuffer(ByteBuffer input_data, int offset, int size, long timeUs, int flags) {
        if(mCodecOpened != true){
            return MT_DECODER_NOT_OPENED;
        }

        mInputBuffer.clear();
        mInputBuffer.put(input_data);

        mInputBufferOffset = offset;
        mInputBufferSize = size;
        mInputBufferTimeUs = timeUs;
        mInputBufferFlags = flags;

        return MT_OK;
    }
}
