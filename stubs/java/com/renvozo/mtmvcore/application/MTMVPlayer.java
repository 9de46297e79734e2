package com.renvozo.mtmvcore.application;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the MTMV engine's player. It plays the timeline it is given at 30 frames a second,
 * one frame each time the GL view renders (the native stand-in's render calls onRender). Prepared,
 * first frame (info 3), completion, errors and the save's begin and end reach the listeners on the
 * main looper; the core application hears the save's begin, frames and end at once. A save writes
 * the timeline's source into the save path. Frames are drawn by the native stand-in.
 */
public class MTMVPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_SAVE_BEGAN = 10;
    public static final int MEDIA_SAVE_CANCELED = 11;
    public static final int MEDIA_SAVE_ENDED = 12;
    public static final int MEDIA_ERROR = 100;
    public static final int MEDIA_INFO = 200;
    public static final int MEDIA_INFO_RENDERING_START = 3;
    public static final int MEDIA_SAVE_ERROR_WRITE_FAIL = 65538;
    private static final long FRAME_MS = 1000 / 30;

    static {
        NativeLibLoader.load();
    }

    private final MTMVCoreApplication application;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatchEvent(msg.what, msg.arg1, msg.arg2);
        }
    };
    private MTMVTimeLine timeLine;
    private int state = STATE_IDLE;
    private boolean saveMode;
    private boolean hardwareMode;
    private boolean looping;
    private String videoSavePath;
    private long durationMs;
    private long frameIndex;
    private boolean firstFrameShown;
    private ByteBuffer firstFrameBuffer;
    private int firstFrameWidth;
    private int firstFrameHeight;
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnSaveInfoListener onSaveInfoListener;
    private OnSaveListenerInternal onSaveListenerInternal;
    private OnPlayerActionListener onPlayerActionListener;

    MTMVPlayer(MTMVCoreApplication application) {
        this.application = application;
    }

    private static native String nativeGetSource(long timeLine);

    private static native void nativeDrawFrame(long timeLine, long positionMs, ByteBuffer buffer, int width, int height);

    public void setTimeLine(MTMVTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    public boolean getSaveMode() {
        return saveMode;
    }

    public void setHardwareMode(boolean hardwareMode) {
        this.hardwareMode = hardwareMode;
    }

    public boolean getHardwareMode() {
        return hardwareMode;
    }

    public int getDebugHardwareSaveMode() {
        return 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideSavePath(String videoSavePath) {
        this.videoSavePath = videoSavePath;
    }

    public String getVideoSavePath() {
        return videoSavePath;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void seekTo(long positionMs, boolean accurate) {
        frameIndex = positionMs / FRAME_MS;
    }

    public void setFirstFrameSaveBuffer(ByteBuffer buffer, int width, int height, int bytesPerPixel) {
        firstFrameBuffer = buffer;
        firstFrameWidth = width;
        firstFrameHeight = height;
    }

    public void getCurrentFrame(ByteBuffer buffer, int width, int height, int bytesPerPixel) {
        if (timeLine != null) {
            nativeDrawFrame(timeLine.getNativeContext(), frameIndex * FRAME_MS, buffer, width, height);
        }
    }

    /**
     * Without a timeline there is nothing to prepare. Preparing ends on the next rendered frame.
     */
    public void prepareAsync() {
        if (timeLine == null) {
            return;
        }
        state = STATE_PREPARING;
        firstFrameShown = false;
    }

    public void start() {
        if (state == STATE_PREPARED || state == STATE_COMPLETED || state == STATE_PAUSED) {
            if (state == STATE_PAUSED && onPlayerActionListener != null) {
                onPlayerActionListener.onResumed();
            }
            if (state == STATE_COMPLETED) {
                frameIndex = 0;
            }
            state = STATE_STARTED;
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            state = STATE_PAUSED;
            if (onPlayerActionListener != null) {
                onPlayerActionListener.onPaused();
            }
        }
    }

    /**
     * Stopping a save before its end cancels it.
     */
    public void stop() {
        boolean saving = saveMode && (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED);
        state = STATE_STOPPED;
        if (saving) {
            if (onSaveListenerInternal != null) {
                onSaveListenerInternal.onSaveCanceled(this);
            }
            postEvent(MEDIA_SAVE_CANCELED, 0, 0, null);
        }
    }

    public void stopAndRelease(boolean wait) {
        stop();
        application.releaseGL_stop();
        handler.removeCallbacksAndMessages(null);
        timeLine = null;
    }

    public void postEvent(int what, int arg1, int arg2, Object obj) {
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * One engine frame, on the GL thread.
     */
    void onRender() {
        if (state == STATE_PREPARING) {
            durationMs = timeLine.getDuration();
            state = STATE_PREPARED;
            if (saveMode) {
                onSaveListenerInternal.onSaveBegan(this);
                postEvent(MEDIA_SAVE_BEGAN, 0, 0, null);
            } else {
                postEvent(MEDIA_PREPARED, 0, 0, null);
            }
            return;
        }
        if (state != STATE_STARTED) {
            return;
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (firstFrameBuffer != null) {
                nativeDrawFrame(timeLine.getNativeContext(), 0, firstFrameBuffer, firstFrameWidth, firstFrameHeight);
            }
            postEvent(MEDIA_INFO, MEDIA_INFO_RENDERING_START, 0, null);
        }
        if (saveMode) {
            onSaveListenerInternal.onSaveFrameAvailable(this, (int) frameIndex);
        }
        frameIndex++;
        if (frameIndex * FRAME_MS < durationMs) {
            return;
        }
        if (saveMode) {
            endSave();
        } else if (looping) {
            frameIndex = 0;
        } else {
            state = STATE_COMPLETED;
            postEvent(MEDIA_PLAYBACK_COMPLETE, 0, 0, null);
        }
    }

    private void endSave() {
        try {
            Files.copy(Paths.get(nativeGetSource(timeLine.getNativeContext())), Paths.get(videoSavePath),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            postEvent(MEDIA_ERROR, MEDIA_SAVE_ERROR_WRITE_FAIL, 0, null);
            stop();
            return;
        }
        state = STATE_COMPLETED;
        onSaveListenerInternal.onSaveEnded(this);
        postEvent(MEDIA_SAVE_ENDED, 0, 0, null);
    }

    private void dispatchEvent(int what, int arg1, int arg2) {
        switch (what) {
            case MEDIA_PREPARED:
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
                break;
            case MEDIA_INFO:
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, arg1, arg2);
                }
                break;
            case MEDIA_ERROR:
                if (onErrorListener != null) {
                    onErrorListener.onError(this, arg1, arg2);
                }
                break;
            case MEDIA_SAVE_BEGAN:
                if (onSaveInfoListener != null) {
                    onSaveInfoListener.onSaveBegan(this);
                }
                break;
            case MEDIA_SAVE_CANCELED:
                if (onSaveInfoListener != null) {
                    onSaveInfoListener.onSaveCanceled(this);
                }
                break;
            case MEDIA_SAVE_ENDED:
                if (onSaveInfoListener != null) {
                    onSaveInfoListener.onSaveEnded(this);
                }
                break;
            default:
                break;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSaveInfoListener(OnSaveInfoListener listener) {
        onSaveInfoListener = listener;
    }

    void setOnSaveListenerInternal(OnSaveListenerInternal listener) {
        onSaveListenerInternal = listener;
    }

    void setOnPlayerActionListener(OnPlayerActionListener listener) {
        onPlayerActionListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(MTMVPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(MTMVPlayer player, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MTMVPlayer player, int what, int extra);
    }

    public interface OnSaveInfoListener {
        void onSaveBegan(MTMVPlayer player);

        void onSaveCanceled(MTMVPlayer player);

        void onSaveEnded(MTMVPlayer player);
    }

    interface OnSaveListenerInternal {
        void onSaveBegan(MTMVPlayer player);

        void onSaveFrameAvailable(MTMVPlayer player, int frameIndex);

        void onSaveCanceled(MTMVPlayer player);

        void onSaveEnded(MTMVPlayer player);
    }

    interface OnPlayerActionListener {
        void onPaused();

        void onResumed();
    }
}
