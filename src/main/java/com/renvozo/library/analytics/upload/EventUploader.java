/*
 * Uploads cached events when the main looper goes idle. onType records a pending trigger type, and
 * queueIdle turns it into scheduleUpload. scheduleUpload decides from the type, the debug mode,
 * the last server result, the time since the last upload and the cached event count whether to
 * start an UploadThread. That thread encodes batches and posts them. Each post's reply string is
 * kept in lastResult, and a "5XX_OR_RW_TIMEOUT" reply switches the next decision to a fixed 60000
 * ms interval and a stricter count rule.
 */
package com.renvozo.library.analytics.upload;

import android.os.MessageQueue;
import android.support.annotation.NonNull;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.logging.DebugLog;
import com.renvozo.library.analytics.sdk.looper.IdleDispatcher;
import com.renvozo.library.analytics.sdk.net.HttpClient;
import com.renvozo.library.analytics.sdk.net.HttpClient.HttpResponse;
import com.renvozo.library.analytics.sdk.net.HttpClientFactory;
import com.renvozo.library.analytics.sdk.observer.TypeListener;
import com.renvozo.library.analytics.sdk.settings.UploadSettings;
import com.renvozo.library.analytics.sdk.util.PermissionUtil;

/**
 * 空闲时按策略上传事件。
 */
public class EventUploader implements MessageQueue.IdleHandler, TypeListener {

    /**
     * -1 means no pending trigger.
     */
    private int pendingType = -1;
    private Thread uploadThread;
    // 上次上传完成的时间
    private long lastUploadTime;
    private final UploadCallback callback;
    /**
     * Starts as "T", so the first decision uses the normal upload strategy.
     */
    private String lastResult = "T";

    public EventUploader(UploadCallback callback) {
        this.callback = callback;
        IdleDispatcher.register(this);
    }

    @Override
    public void onType(int type) {
        // Once type 101 or 102 is pending, later types cannot replace it until queueIdle resets
        // the field.
        if (pendingType == 101 || pendingType == 102) {
            return;
        }
        pendingType = type;
    }

    @Override
    public boolean queueIdle() {
        if (pendingType != -1) {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            if (!sdkConfig.isDisabled() && PermissionUtil.hasPermission(sdkConfig, "EventUploader")) {
                scheduleUpload(pendingType);
            }
        }
        pendingType = -1;
        // Returning true keeps this handler registered for later idle moments.
        return true;
    }

    private void scheduleUpload(int type) {
        if (uploadThread != null) {
            // 已经有一个 Upload 任务在 runnable 中了
            return;
        }

        boolean is5xx = "5XX_OR_RW_TIMEOUT".equals(lastResult);

        // Types 101 and 102 always upload at once, and 103 does too unless the last result was a
        // 5xx. Everything else goes through the timing rules below.
        if ((type != 101)
                && (type != 102)
                && (type != 103 || is5xx)) {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            // In immediate debug mode every trigger uploads, unless the last result was a 5xx,
            // which still applies the timing rules.
            if (!sdkConfig.isImmediateDebugMode() || is5xx) {

                UploadSettings uploadSettings = sdkConfig.getUploadSettings();

                final int intervalMs;
                if (!is5xx) {
                    intervalMs = uploadSettings.getIntervalMs(60000);
                } else {
                    intervalMs = 60000;
                }

                // 还没有达到时间间隔的限制，按缓存数量决定是否上传
                final long sinceUpload = System.currentTimeMillis() - lastUploadTime;
                if (sinceUpload <= intervalMs) {
                    int threshold = uploadSettings.getBatchSize(20);
                    // Events of type -101 and -102 are left out of the count.
                    long eventCount = DbHelper.queryCount(sdkConfig.getContext(), "event_type NOT IN(?,?)",
                            new String[]{String.valueOf(-101),
                                    String.valueOf(-102)});
                    // 普通上传场景
                    if (!is5xx && eventCount >= threshold) {
                        DebugLog.info("EventUploader", "Start upload with size:[%s, %s]", eventCount, threshold);
                        startUpload();
                        return;
                    }
                    // 5XX 上传策略
                    if (is5xx && eventCount >= threshold && eventCount % 10 == 0) {
                        DebugLog.info("EventUploader", "Start upload for 5xx strategy with size:[%s, %s]", eventCount, threshold);
                        startUpload();
                        return;
                    }
                } else {
                    DebugLog.info("EventUploader", "Start upload with time:[%s, %s]", sinceUpload, intervalMs);
                    startUpload();
                    return;
                }
            } else {
                // 如果是 debug 强制实时上传，无论什么时机，都上传数据
                DebugLog.info("EventUploader", "Start upload in immediateDebugMode");
                startUpload();
                return;
            }
        } else {
            DebugLog.info("EventUploader", "Start upload with type:" + type);
            startUpload();
            return;
        }
    }

    private void startUpload() {
        long timestamp = System.currentTimeMillis();
        uploadThread = new UploadThread(timestamp);
        uploadThread.start();
    }

    private class UploadThread extends Thread {

        private long timestamp;

        UploadThread(long timestamp) {
            EventUploader.this.uploadThread = this;
            this.timestamp = timestamp;
            setName("Teemo-EventUploader");
        }

        @Override
        public void run() {
            try {
                uploadEvents(timestamp);
                // Also set when uploadEvents stopped on a FAILED post, because that path returns
                // normally.
                lastUploadTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                uploadThread = null;
            }
        }
    }

    /**
     * 分批读取并上传缓存的数据。
     *
     * @param maxId 本次上传开始时的时间戳
     */
    private void uploadEvents(long maxId) {
        SdkConfig config = SdkConfig.getInstance();
        PayloadEncoder encoder = new PayloadEncoder(config);
        EventSource source = new EventCursor(maxId, config);
        byte[] data;
        // Loops until the source returns null or an empty batch, or encoding yields nothing. A
        // FAILED result ends the whole run, and FAILED_AND_TRASH discards the batch and continues.
        while ((data = source.next()) != null && data.length > 0) {
            DebugLog.debug("EventUploader", "Teemo want upload data len:" + data.length);
            data = encoder.encode(data);
            if (data == null || data.length == 0) {
                break;
            }

            switch (parseResult(config, data)) {
                case FAILED:
                    return;
                case FAILED_AND_TRASH:
                    source.discard();
                    break;
            }
        }
    }

    /* Upload 结果：
     *  SUCCEEDED: 上传成功
     *  FAILED: 上传失败数据需要保留
     *  FAILED_AND_TRASH: 上传失败数据需要丢弃
     */
    private enum UploadResult {
        SUCCEEDED, FAILED, FAILED_AND_TRASH
    }

    private UploadResult parseResult(@NonNull SdkConfig config, @NonNull byte[] buffer) {
        String result = postData(config, buffer);
        // Only "P", "F" and "H" get one retry. After the retry "T" succeeds, "P" discards the
        // batch and anything else keeps it. Any other first reply fails at once, and the final
        // reply is what lastResult keeps.
        if ("T".equals(result)) {
            lastResult = "T";
            return UploadResult.SUCCEEDED;
        }
        if ("P".equals(result)) {
            result = postData(config, buffer);
            if ("T".equals(result)) {
                lastResult = "T";
                return UploadResult.SUCCEEDED;
            }
            if ("P".equals(result)) {
                lastResult = "P";
                return UploadResult.FAILED_AND_TRASH;
            }
            lastResult = result;
            return UploadResult.FAILED;

        }
        if ("F".equals(result) || "H".equals(result)) {
            result = postData(config, buffer);
            if ("T".equals(result)) {
                lastResult = "T";
                return UploadResult.SUCCEEDED;
            }
            if ("P".equals(result)) {
                lastResult = "P";
                return UploadResult.FAILED_AND_TRASH;
            }
            lastResult = result;
            return UploadResult.FAILED;
        }
        lastResult = result;
        return UploadResult.FAILED;
    }

    private void reportResult(long start,@NonNull HttpResponse response) {
        if (callback != null) {
            callback.onUploadResult(System.currentTimeMillis() - start, response);
        }
    }

    private String postData(@NonNull SdkConfig config, @NonNull byte[] raw) {
        final long requestStart = System.currentTimeMillis();
        String result;
        DebugLog.info("EventUploader", "Post: request data len:" + raw.length);

        final String uploadUrl = config.getUploadUrl();
        HttpClient client = HttpClientFactory.create(uploadUrl);
        HttpResponse response = client.post(uploadUrl, raw);
        // Reported for every post, including ones that never connected.
        reportResult(requestStart, response);
        if (response.isConnected() && response.getErrorCode() != 3) { // network ok
            // A 503 gives 503 / 100 == 5, so it maps to "5XX_OR_RW_TIMEOUT", and so does error
            // code 4. An empty reply body gets the same result.
            if (response.getStatusCode() / 100 == 5 || response.getErrorCode() == 4) {
                // 5XX or READ_TIMEOUT
                DebugLog.warn("EventUploader", "Post: 5xx or read timeout");
                result = "5XX_OR_RW_TIMEOUT";
            } else { // normal or 4xx
                byte[] replyData = response.getBody();
                if (replyData != null && replyData.length != 0) {
                    result = new String(replyData);
                    DebugLog.debug("EventUploader", "Post: http response code:%s result:%s", response.getStatusCode(), result);
                } else {
                    result = "5XX_OR_RW_TIMEOUT";
                    DebugLog.warn("EventUploader", "Post: http response data is null or empty. http-code:" + response.getStatusCode());
                }
            }
        } else {
            // A failed connection or error code 3 ends up here; this result is not
            // "5XX_OR_RW_TIMEOUT", so it does not switch on the 5xx strategy.
            result = "CONNECTION_TIMEOUT";
            DebugLog.warn("EventUploader", "Post: connect timeout");
        }
        return result;
    }

}
