/*
 * Reads upload interval and batch size from cloud control, falling back to the given defaults.
 */
package com.renvozo.library.analytics.sdk.settings;

import org.json.JSONObject;

/**
 * 上传策略：云控下发的值优先，其次是初始化时设置的，最后是调用方给的默认值。
 */
public class UploadSettings {
    private final JSONObject cloudControl;
    private final int batchSize;

    public UploadSettings(JSONObject cloudControl, int batchSize) {
        this.cloudControl = cloudControl;
        this.batchSize = batchSize;
    }

    public int getIntervalMs(int defaultValue) {
        return cloudControl.optInt("upload_interval_ms", defaultValue);
    }

    public int getBatchSize(int defaultValue) {
        // With no upload_batch_size, batchSize 0 and default 50 give 50, while batchSize 20 gives
        // 20.
        return cloudControl.optInt("upload_batch_size", batchSize > 0 ? batchSize : defaultValue);
    }
}
