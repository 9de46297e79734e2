/*
 * Callback for the outcome of one upload request: HTTP code, body, response time, size and error
 * code.
 */
package com.renvozo.library.analytics;

/**
 * 每次上传请求的结果
 */
interface EventCallback {
    void onEventUploaded(int httpCode, String body, long responseTimeMs, int size, int errorCode);
}
