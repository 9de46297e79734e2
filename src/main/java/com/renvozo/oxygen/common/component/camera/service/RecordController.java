/*
 * Wraps a video recorder and an audio processor so a camera screen can start and stop recordings
 * and hear about them through one RecordCallback. The constructor builds both objects once. The
 * recorder listener and the audio permission listener forward each event to the callback, and each
 * skips it when the callback is null. startRecord reads the current RecordConfig path and the
 * audioEnabled flag at call time, so setVideoSavePath and setAudioEnabled only affect the next
 * recording, not one already running.
 */
package com.renvozo.oxygen.common.component.camera.service;

import android.graphics.Bitmap;

import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.camera.component.videorecorder.MediaCodecVideoRecorder;
import com.renvozo.library.renderarch.arch.OutputSize;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.selfie.video.RecordConfig;

/**
 * 视频录制相关。
 */
public class RecordController {
    public static final String TAG = "";
    private MTVideoRecorder recorder;
    private MTAudioProcessor recorderConfig;
    private RecordCallback callback;
    private RecordConfig videoConfig;


    private boolean audioEnabled = true;

    public RecordController(RecordConfig recordConfig, RecordCallback callback) {
        this.videoConfig = recordConfig;
        this.callback = callback;

        recorder = createRecorder();
        recorderConfig = createRecorderConfig();
    }

    private MTVideoRecorder createRecorder() {
        MTVideoRecorder.VideoRecorderBuilder builder = new MTVideoRecorder.VideoRecorderBuilder();
        // Audio is turned off on the builder. Whether a recording captures sound is decided per
        // recording by setRecordAudio in startRecord.
        builder.setType(1);
        builder.setAudioEnabled(false);
        builder.setListener(new MTVideoRecorder.RecorderListener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onRecordStarted();
                }
            }

            @Override
            public void onProgress(long progressUs) {
                if (callback != null) {
                    callback.onRecordProgress(progressUs);
                }
            }

            @Override
            public void onStop(String path, boolean record_ok) {
                if (callback != null) {
                    callback.onRecordFinished(path, record_ok);
                }
            }

            @Override
            public void onError(MTVideoRecorder.ErrorCode errorCode) {
                if (callback != null) {
                    // The error code enum is passed on as its constant name, so callers receive a
                    // String rather than the library type.
                    callback.onRecordError(errorCode.name());

                }
            }
        });
        return builder.build();
    }

    private MTAudioProcessor createRecorderConfig() {
        return new MTAudioProcessor.AudioProcessorBuilder()
                .setPermissionListener(new MTAudioProcessor.AudioPermissionListener() {
                    @Override
                    public void onPermissionDenied() {
                        if (callback != null) {
                            // A denied audio permission is reported to the callback as a pause,
                            // not as an error.
                            callback.onRecordPaused();
                        }
                    }
                })
                .build();
    }

    /**
     * 配置录制参数并开始录制。
     */
    public void startRecord(String param_recordConfig, long maxDurationMs, com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer[] beautyDataSources,
            float mvScale, float beautyScale, Bitmap stampBmp, int stampPathLevel) {
        // Output orientation is fixed at 90 degrees whatever the device is doing.
        int recorder_photoVideoRotation = 90;

        // The output folder comes from the config held at this moment; the first argument becomes
        // the video file name.
        MTVideoRecorder.RecordParams recorderParam = new MTVideoRecorder.RecordParams(videoConfig.path);
        recorderParam.setVideoName(param_recordConfig);
        recorderParam.setOrientation(recorder_photoVideoRotation);
        recorderParam.setMaxOutputVideoDuration(maxDurationMs);
        recorderParam.setRecordAudio(audioEnabled);
        // Renderers are only set when an array is given; null leaves the recorder's own defaults.
        if (beautyDataSources != null) {
            recorderParam.setRenderers(beautyDataSources);
        }

        if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(stampBmp)) {
            // The stamp is attached only when BitmapUtils accepts the bitmap, and it is passed
            // with its own pixel width and height plus stampPathLevel.
            recorderParam.setWatermark(stampBmp, stampPathLevel, stampBmp.getWidth(), stampBmp.getHeight());
        }
        Debug.d(TAG, "startRecord : " + videoConfig.path + " -- " + param_recordConfig);

        recorder.startRecord(recorderParam);
    }

    public void stopRecord() {
        recorder.stopRecord();
    }

    /**
     * 设置是否录制音频，默认为 true。
     */
    public void setAudioEnabled(boolean audio) {
        this.audioEnabled = audio;
    }

    /**
     * 是否在录制
     *
     * @return 是否正在录制
     */
    public boolean isRecording() {
        return recorder.isRecording();
    }

    /**
     * 设置视频保存路径。
     *
     * @param config 视频录制配置信息。
     */
    public void setVideoSavePath(RecordConfig config) {
        // Replaces the whole config, not just the path; startRecord reads it again on its next
        // call.
        this.videoConfig = config;
        Debug.d(TAG, "setVideoSavePath : " + config.path);
    }

    public MTVideoRecorder getRecorder() {
        return recorder;
    }

    public MTAudioProcessor getRecorderConfig() {
        return recorderConfig;
    }

    /**
     * 获取录像使用的 gl 渲染相关对象。
     *
     * @return 录像器为 MediaCodecVideoRecorder 时返回其输出尺寸，否则返回 null。
     */
    public OutputSize getRecordRenderer() {
        if (recorder != null && recorder instanceof MediaCodecVideoRecorder) {
            return ((MediaCodecVideoRecorder) recorder).getVideoSize();
        }
        return null;
    }

    /**
     * 录制回调。
     */
    public static interface RecordCallback {
        void onRecordStarted();

        void onRecordProgress(long progressUs);

        void onRecordError(String reason);

        void onRecordFinished(String pathSave, boolean success);

        void onRecordPaused();
    }
}
