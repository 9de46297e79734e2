/*
 * Builds the upload body for a batch of events. The events arrive as the bytes of a JSON array;
 * they are parsed and wrapped in one JSON object together with the app key, the stored gid and the
 * device properties. That object's text is then gzip-compressed as UTF-8, and any failure along
 * the way is logged and gives a null result.
 */
package com.renvozo.library.analytics.upload;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.logging.DebugLog;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 上传报文：{"app_key","gid","device":{..},"events":[..]} 的 gzip 压缩
 */
class PayloadEncoder {
    private final SdkConfig config;

    PayloadEncoder(SdkConfig config) {
        this.config = config;
    }

    byte[] encode(byte[] events) {
        try {
            JSONObject payload = new JSONObject()
                    .put("app_key", config.getAppKey())
                    .put("gid", DbHelper.getString(config.getContext(), StorageKeys.GID, ""))
                    .put("device", config.getProperties().toJson())
                    .put("events", new JSONArray(new String(events)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Try-with-resources closes the gzip stream before toByteArray runs, and closing is
            // what writes the gzip trailer; reading out inside the block would give an incomplete
            // stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(payload.toString().getBytes("UTF-8"));
            }
            return out.toByteArray();
        } catch (Exception e) {
            DebugLog.warn("PayloadEncoder", "encode failed: " + e);
            return null;
        }
    }
}
