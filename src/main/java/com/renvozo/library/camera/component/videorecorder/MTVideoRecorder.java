/*
 * Abstract base for camera video recorder components. It keeps a main-looper handler that
 * subclasses post work through, plus a package-visible recording flag and optional audio
 * processor, and it declares availability, start and stop for implementations.
 * VideoRecorderBuilder picks the implementation by type. RecordParams carries per-recording
 * options such as output location, duration limit, watermark, speed, pitch and audio switches.
 * SkipTime and TimeStamper are value holders; MTAudioProcessor.setSkipTime consumes lists of
 * SkipTime.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.text.TextUtils;

import com.renvozo.library.renderarch.arch.b.RenderJobs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class MTVideoRecorder extends com.renvozo.library.camera.CameraComponent {

    /**
     * Bound to the main looper, so post, postDelayed and removeCallbacks work on the main thread
     * no matter which thread constructs the recorder.
     */
    private Handler mainHandler;
    /**
     * Package-private and only reported by isRecording; nothing in this class changes it.
     */
    boolean recording = false;
    /**
     * Package-private and null until setAudioProcessor is called.
     */
    MTAudioProcessor audioProcessor;

    public MTVideoRecorder() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Requires a non-null videoDir. One trailing separator is dropped from the directory and one
     * leading separator from the name, and an empty or null name becomes the current epoch millis
     * plus ".mp4". For example, "/sdcard/v/" and "/clip.mp4" give "/sdcard/v/clip.mp4".
     */
    protected String createOutputPath(String videoDir, String videoName) {
        if (videoDir.endsWith(File.separator)) {
            videoDir = videoDir.substring(0, videoDir.lastIndexOf(File.separator));
        }
        if (!TextUtils.isEmpty(videoName) && videoName.startsWith(File.separator)) {
            videoName = videoName.substring(1, videoName.length());
        }
        String outputPath = TextUtils.isEmpty(videoName)
                ? (videoDir + File.separator + +System.currentTimeMillis() + ".mp4")
                : (videoDir + File.separator + videoName);
        // Creates the directory and an empty file if they are absent. Any failure is only printed
        // and the path is still returned, so callers cannot tell from the result whether the file
        // exists.
        try {
            File dirOutputPath = new File(videoDir);
            if (!dirOutputPath.exists()) {
                dirOutputPath.mkdirs();
            }
            File fileOutputPath = new File(outputPath);
            if (!fileOutputPath.exists()) {
                fileOutputPath.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputPath;
    }

    /**
     * The microphone whose PCM goes into the recording when audio is recorded.
     */
    public void setAudioProcessor(MTAudioProcessor audioProcessor) {
        this.audioProcessor = audioProcessor;
    }

    /**
     * The delay is an int in milliseconds, passed unchanged to Handler.postDelayed.
     */
    protected void postDelayed(Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Removes only pending posts of this same runnable from the main handler.
     */
    protected void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public boolean isRecording() {
        return recording;
    }

    public abstract boolean isAvailable();

    public abstract void startRecord(RecordParams recordParams);

    public abstract void stopRecord();

    /**
     * Values handed to RecorderListener.onError.
     */
    public enum ErrorCode {
        UNKNOWN,
        AUDIO_PERMISSION_DENIED,
        STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE,
        STORAGE_FULL,
        // stopRecord错误
        STOP_ERROR_RECORD_NOT_START
    }

    public static final class VideoRecorderBuilder {
        int type = 0;
        RecorderListener listener;
        RecorderListenerAdapter adapter;
        /**
         * Audio is on by default; setAudioEnabled(false) turns it off.
         */
        boolean audioEnabled = true;

        public VideoRecorderBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public VideoRecorderBuilder setListener(RecorderListener listener) {
            this.listener = listener;
            return this;
        }

        public VideoRecorderBuilder setAudioEnabled(boolean audioEnabled) {
            this.audioEnabled = audioEnabled;
            return this;
        }

        /**
         * type 1 selects MediaRecorderVideoRecorder, and 0 or any other value selects
         * MediaCodecVideoRecorder. Each call builds a new instance from the same builder fields.
         */
        public MTVideoRecorder build() {
            MTVideoRecorder videoRecorder;
            switch (type) {
                case 1:
                    videoRecorder = new MediaRecorderVideoRecorder(this);
                    break;
                default:
                    videoRecorder = new MediaCodecVideoRecorder(this);
                    break;
            }
            return videoRecorder;
        }
    }

    /**
     * onProgress carries a duration in milliseconds; onStop carries the output path and a
     * passVideoRepair flag.
     */
    public interface RecorderListener {
        void onStart();

        void onProgress(long durationMs);

        void onError(ErrorCode errorCode);

        void onStop(String outputPath, boolean passVideoRepair);
    }

    /**
     * Abstract without adding abstract methods, so subclasses must still supply onStart, onError
     * and onStop. onProgress defaults to doing nothing, and onTimeStamp is an extra protected
     * no-op hook outside RecorderListener.
     */
    public abstract static class RecorderListenerAdapter implements RecorderListener {
        @Override
        public void onProgress(long durationMs) {
        }

        protected void onTimeStamp(long ptsUs) {
        }
    }

    /**
     * Mutable options whose setters return this for chaining; any field without a setter here
     * keeps its default.
     */
    public static class RecordParams {
        private String mVideoDir;
        private String mVideoName;
        /**
         * Stays -1 until setOrientation is called; mCameraFacing below also starts at -1.
         */
        private int mOrientation = -1;
        /**
         * The default is 10 * 60 * 1000 = 600000.
         */
        private long mMaxOutputVideoDuration = 10 * 60 * 1000;
        private int mWatermarkWidth = 0;
        private int mWatermarkHeight = 0;
        private int mWatermarkPosition = 3;
        private Bitmap mWatermark;
        private float mRecordSpeed = 1.0f;
        private float mRecordAudioPitch = 1.0f;
        private boolean mRecordAudio = true;
        private boolean mRecordMutelyWhenAudioPermissionDenied;
        private boolean mRecordAudioTrackOnly;
        private boolean mAutoMirror = true;
        private int mVideoWidth;
        private int mVideoHeight;
        private int mVideoBitrate;
        private int mAudioBitrate;
        /**
         * Defaults to an empty array rather than null, so getRenderers and toString work before
         * setRenderers is called.
         */
        private RenderJobs.Renderer[] mRenderers = new RenderJobs.Renderer[0];

        private int mCameraFacing = -1;

        /**
         * These match the inputs of MTAudioProcessor.setTimeStamper and setSkipTime; a zero delta
         * is also neutral for setTimeStamper.
         */
        private long mDiscardDelta = 0;
        private TimeStamper mTimeStamper;
        private ArrayList<SkipTime> mSkipTimeArray;

        public RecordParams(String videoDir) {
            mVideoDir = videoDir;
        }

        public int getWatermarkWidth() {
            return mWatermarkWidth;
        }

        /**
         * The annotated range is a lint hint only; the value is stored without a check.
         */
        public RecordParams setRecordSpeed(@FloatRange(from = 0.5, to = 5) float recordSpeed) {
            mRecordSpeed = recordSpeed;
            return this;
        }

        public RecordParams setOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public RecordParams setMaxOutputVideoDuration(long maxOutputVideoDuration) {
            mMaxOutputVideoDuration = maxOutputVideoDuration;
            return this;
        }

        public RecordParams setVideoName(String videoName) {
            mVideoName = videoName;
            return this;
        }

        /**
         * Stores the bitmap, position and size as given; until this is called, position is 3 and
         * both sizes are 0.
         */
        public RecordParams setWatermark(Bitmap watermark, int position, int width, int height) {
            mWatermark = watermark;
            mWatermarkPosition = position;
            mWatermarkWidth = width;
            mWatermarkHeight = height;
            return this;
        }

        public RecordParams setRecordAudio(boolean recordAudio) {
            mRecordAudio = recordAudio;
            return this;
        }

        /**
         * Varargs, so a call with no arguments stores an empty array.
         */
        public RecordParams setRenderers(RenderJobs.Renderer... renderers) {
            mRenderers = renderers;
            return this;
        }

        public int getWatermarkHeight() {
            return mWatermarkHeight;
        }

        /**
         * Like the speed, the pitch range is only annotated and the value is stored as given.
         */
        public RecordParams setRecordAudioPitch(@FloatRange(from = 0.25, to = 2) float recordAudioPitch) {
            mRecordAudioPitch = recordAudioPitch;
            return this;
        }

        public int getWatermarkPosition() {
            return mWatermarkPosition;
        }

        public Bitmap getWatermark() {
            return mWatermark;
        }

        public String getVideoDir() {
            return mVideoDir;
        }

        public String getVideoName() {
            return mVideoName;
        }

        public int getOrientation() {
            return mOrientation;
        }

        public long getMaxOutputVideoDuration() {
            return mMaxOutputVideoDuration;
        }

        public float getRecordSpeed() {
            return mRecordSpeed;
        }

        public float getRecordAudioPitch() {
            return mRecordAudioPitch;
        }

        public boolean getRecordAudio() {
            return mRecordAudio;
        }

        public boolean getRecordMutelyWhenAudioPermissionDenied() {
            return mRecordMutelyWhenAudioPermissionDenied;
        }

        public boolean getRecordAudioTrackOnly() {
            return mRecordAudioTrackOnly;
        }

        public boolean getAutoMirror() {
            return mAutoMirror;
        }

        public int getVideoWidth() {
            return mVideoWidth;
        }

        public int getVideoHeight() {
            return mVideoHeight;
        }

        public int getVideoBitrate() {
            return mVideoBitrate;
        }

        public RenderJobs.Renderer[] getRenderers() {
            return mRenderers;
        }

        public int getCameraFacing() {
            return mCameraFacing;
        }

        public long getDiscardDelta() {
            return mDiscardDelta;
        }

        /**
         * A null time stamper or skip list prints as empty text, while mRenderers goes through
         * Arrays.toString.
         */
        @Override
        public String toString() {
            return "RecordParams{" +
                    "mVideoDir='" + mVideoDir + '\'' +
                    ", mVideoName='" + mVideoName + '\'' +
                    ", mOrientation=" + mOrientation +
                    ", mMaxOutputVideoDuration=" + mMaxOutputVideoDuration +
                    ", mWatermarkWidth=" + mWatermarkWidth +
                    ", mWatermarkHeight=" + mWatermarkHeight +
                    ", mWatermarkPosition=" + mWatermarkPosition +
                    ", mWatermark=" + mWatermark +
                    ", mRecordSpeed=" + mRecordSpeed +
                    ", mRecordAudioPitch=" + mRecordAudioPitch +
                    ", mRecordAudio=" + mRecordAudio +
                    ", mRecordMutelyWhenAudioPermissionDenied=" + mRecordMutelyWhenAudioPermissionDenied +
                    ", mRecordAudioTrackOnly=" + mRecordAudioTrackOnly +
                    ", mAutoMirror=" + mAutoMirror +
                    ", mVideoWidth=" + mVideoWidth +
                    ", mVideoHeight=" + mVideoHeight +
                    ", mVideoBitrate=" + mVideoBitrate +
                    ", mAudioBitrate=" + mAudioBitrate +
                    ", mRenderers=" + Arrays.toString(mRenderers) +
                    ", mDiscardDelta=" + mDiscardDelta +
                    ", mTimeStamper=" + (mTimeStamper != null ? mTimeStamper.toString() : "") +
                    ", mSkipTimeArray=" + (mSkipTimeArray != null ? mSkipTimeArray.toString() : "") +
                    '}';
        }

        public TimeStamper getTimeStamper() {
            return mTimeStamper;
        }

        public ArrayList<SkipTime> getSkipTimeArray() {
            return mSkipTimeArray;
        }
    }

    /**
     * Start and end have no setter here; MTAudioProcessor.setSkipTime divides both by 1000f before
     * passing them on.
     */
    public static class SkipTime {
        private float startTime;
        private float endTime;

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        @Override
        public String toString() {
            return "SkipTimeValue{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    /**
     * Four coordinates, defaulting to 0, read through getters and printed by toString as {x1:...
     * y1:... x2:... y2:...}.
     */
    public static class TimeStamper {
        private float x1;
        private float y1;
        private float x2;
        private float y2;

        public TimeStamper() {

        }

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            return str.append("{")
                    .append("x1:" + x1)
                    .append(" y1:" + y1)
                    .append(" x2:" + x2)
                    .append(" y2:" + y2)
                    .append("}")
                    .toString();
        }
    }

}
