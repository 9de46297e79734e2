package com.renvozo.oxygen.common.component.camera.service;

import android.graphics.Bitmap;

import com.renvozo.library.camera.component.videorecorder.a_2;
import com.renvozo.library.camera.component.videorecorder.b_2;
import com.renvozo.library.camera.component.videorecorder.c;
import com.renvozo.library.renderarch.arch.g_2;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.selfie.video.RecordConfig;

/**
 * 视频录制相关。
 */
public class RecordController {
    public static final String TAG = "";
    private b_2 recorder;
    private a_2 recorderConfig;
    private RecordCallback callback;
    private RecordConfig videoConfig;


    private boolean audioEnabled = true;

    public RecordController(RecordConfig recordConfig, RecordCallback callback) {
        this.videoConfig = recordConfig;
        this.callback = callback;

        recorder = createRecorder();
        recorderConfig = createRecorderConfig();
    }

    private b_2 createRecorder() {
        b_2.a_2 builder = new b_2.a_2();
        builder.a(1);
        builder.a(false);
        builder.a(new b_2.b_3() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onRecordStarted();
                }
            }

            @Override
            public void a(long progressUs) {
                if (callback != null) {
                    callback.onRecordProgress(progressUs);
                }
            }

            @Override
            public void a(com.renvozo.library.camera.component.videorecorder.e recordResult) {
                if (callback != null) {
                    String path = recordResult.a();
                    boolean record_ok = recordResult.b();
                    callback.onRecordFinished(path, record_ok);
                }
            }

            @Override
            public void a(String s) {
                if (callback != null) {
                    callback.onRecordError(s);

                }
            }
        });
        return builder.a();
    }

    private a_2 createRecorderConfig() {
        return new a_2.a_3()
                .a(new a_2.b_2() {
                    @Override
                    public void a() {
                        if (callback != null) {
                            callback.onRecordPaused();
                        }
                    }
                })
                .a();
    }

    /**
     * 配置录制参数并开始录制。
     */
    public void startRecord(String param_recordConfig, long maxDurationMs, com.renvozo.library.renderarch.arch.b.a_2.b_2[] beautyDataSources,
            float mvScale, float beautyScale, Bitmap stampBmp, int stampPathLevel) {
        int recorder_photoVideoRotation = 90;

        b_2.d recorderParam = new b_2.d(videoConfig.path);
        recorderParam.a(param_recordConfig);
        recorderParam.a(recorder_photoVideoRotation);
        recorderParam.a(maxDurationMs);
        recorderParam.a(audioEnabled);
        recorderParam.b(beautyDataSources == null ? 0 : beautyDataSources.length);
        recorderParam.b(mvScale);
        recorderParam.a(beautyScale);

        if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(stampBmp)) {
            recorderParam.a(stampBmp, stampPathLevel, stampBmp.getWidth(), stampBmp.getHeight());
        }
        Debug.a(TAG, "startRecord : " + videoConfig.path + " -- " + param_recordConfig);

        recorder.a(recorderParam);
    }

    public void stopRecord() {
        recorder.e();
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
        return recorder.f();
    }

    /**
     * 设置视频保存路径。
     *
     * @param config 视频录制配置信息。
     */
    public void setVideoSavePath(RecordConfig config) {
        this.videoConfig = config;
        Debug.a(TAG, "setVideoSavePath : " + config.path);
    }

    public b_2 getRecorder() {
        return recorder;
    }

    public a_2 getRecorderConfig() {
        return recorderConfig;
    }

    /**
     * 获取录像使用的 gl 渲染相关对象。
     *
     * @return 录像器为 c 时返回其渲染对象，否则返回 null。
     */
    public g_2 getRecordRenderer() {
        if (recorder != null && recorder instanceof c) {
            return ((c) recorder).s().e();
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
