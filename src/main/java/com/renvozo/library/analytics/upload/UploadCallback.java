/*
 * Callback that receives timing and response details for each upload post.
 */
package com.renvozo.library.analytics.upload;

import android.support.annotation.NonNull;

import com.renvozo.library.analytics.sdk.net.HttpClient;

/**
 * 用于注册上传完成事件的回调。
 */
public interface UploadCallback {
    /**
     * Gets the time taken by each post and its response, including failed ones.
     */
    void onUploadResult(long responseTimeMs, @NonNull HttpClient.HttpResponse response);
}
