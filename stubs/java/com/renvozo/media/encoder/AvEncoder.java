/*
 * The output path, both callbacks and the listeners must be set before prepareAndStart. That
 * method creates the output folder if needed, starts video and then audio, and notifies the
 * listeners. stopAndWaitDefault stops audio before video. Each loop runs over a copy of the
 * listener list, so a listener may add or remove listeners while it is being notified. Frames
 * stamped past maxDuration are dropped, and so is all fed audio. The rate, bitrate, channel and
 * debug setters keep nothing.
 */
package com.renvozo.media.encoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MTMV engine's hardware encoder. It takes the frames and audio it is fed and
 * reports prepare, start, progress and stop to its listeners; the saved file itself is written by
 * the engine stand-in (MTMVPlayer) when the save ends.
 */
public class AvEncoder {
    private final List<RecordListener> listeners = new ArrayList<>();
    private VideoCallback videoCallback;
    private AudioCallback audioCallback;
    private String outputPath;
    private final Size videoSize = new Size();
    private long maxDuration;
    private boolean started;

    public void init() {
        started = false;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void addRecordListener(RecordListener listener) {
        listeners.add(listener);
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void setAudioCallback(AudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoSize(int width, int height) {
        videoSize.width = width;
        videoSize.height = height;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    public void setIFrameInterval(int interval) {
    }

    public void setFrameRate(int frameRate) {
    }

    public void setVideoBitrate(int bitrate) {
    }

    public void setAudioBitrate(int bitrate) {
    }

    public void setSampleRate(int sampleRate) {
    }

    public void setAudioChannels(int channels) {
    }

    public void setDebugFlags(int flags) {
    }

    public Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    /**
     * A path whose folder cannot be written is refused before anything starts.
     */
    public void prepareAndStart() {
        File parent = outputPath == null ? null : new File(outputPath).getAbsoluteFile().getParentFile();
        if (parent == null || !(parent.isDirectory() || parent.mkdirs())) {
            for (RecordListener listener : new ArrayList<>(listeners)) {
                listener.onRecordPrepare(ErrorCode.ERROR_ILLEGAL_OUTPUT_PATH);
            }
            return;
        }
        for (RecordListener listener : new ArrayList<>(listeners)) {
            listener.onRecordPrepare(ErrorCode.NO_ERROR);
        }
        started = true;
        videoCallback.start();
        audioCallback.start();
        for (RecordListener listener : new ArrayList<>(listeners)) {
            listener.onRecordStart(ErrorCode.NO_ERROR);
        }
    }

    public void pushVideoFrame(long timestampMs) {
        if (!started || timestampMs > maxDuration) {
            return;
        }
        for (RecordListener listener : new ArrayList<>(listeners)) {
            listener.onRecordProgress(timestampMs);
        }
    }

    public void feedAudio(byte[] buffer, int size) {
    }

    public void stopAndWaitDefault() {
        if (!started) {
            return;
        }
        started = false;
        audioCallback.stop();
        videoCallback.stop();
        for (RecordListener listener : new ArrayList<>(listeners)) {
            listener.onRecordStop(ErrorCode.NO_ERROR);
            listener.onVideoFileAvailable();
        }
    }

    public void release() {
        listeners.clear();
    }

    public static class Size {
        public int width;
        public int height;
    }

    public static class ErrorCode {
        public static final int NO_ERROR = 0;
        public static final int ERROR_ILLEGAL_OUTPUT_PATH = -1;
        public static final int ERROR_PREPARE_FAILED = -2;
        public static final int ERROR_RUNTIME_EXCEPTION = -3;
        public static final int ERROR_WAIT_FIRST_FRAME_TIMEOUT = -4;
    }

    public interface RecordListener {
        void onRecordPrepare(int errorCode);

        void onRecordStart(int errorCode);

        void onRecordProgress(long recordedTime);

        void onRecordStop(int errorCode);

        void onVideoFileAvailable();
    }

    public interface VideoCallback {
        void start();

        void stop();
    }

    public interface AudioCallback {
        void start();

        void stop();
    }
}
