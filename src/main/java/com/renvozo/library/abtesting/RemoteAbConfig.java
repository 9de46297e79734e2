/*
 * Keeps the experiment groups returned by the server between runs. parse restores a config from
 * the stored full JSON, mergeFrom folds a fresh server response into the existing entries, and
 * copyFromLocal seeds entries from a local config. getJsonPair and toString reset hit counts when
 * the session has timed out, and rebuild the cached JSON after any change.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存、构造、序列化远程AB接口返回的数据。
 */
class RemoteAbConfig extends AbConfig {

    public RemoteAbConfig() {
    }

    /**
     * 从序列化的JSON文本中构造RemoteAbConfig。
     */
    public static RemoteAbConfig parse(String jsonText) {
        // Reads the shape written by buildJsonPair, so codes use the code, count and lr keys and
        // timeout is already in milliseconds. Entries that fail to parse are skipped; a missing
        // ab_codes array or bad JSON gives null.
        RemoteAbConfig result = null;
        if (TextUtils.isEmpty(jsonText)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            RemoteAbConfig config = new RemoteAbConfig();
            
            JSONArray codes = jsonObject.getJSONArray("ab_codes");
            final int CNT_CODES = codes.length();
            ArrayList<AbCode> list = new ArrayList<AbCode>(CNT_CODES);
            for (int i = 0 ; i < CNT_CODES ; i++) {
                AbCode abCode = AbCode.fromJson(codes.getJSONObject(i), true);
                if (abCode != null) {
                    list.add(abCode);
                }
            }
            config.codes = list.toArray(new AbCode[list.size()]);
            // A missing timeout means no expiry, and a missing last_access starts the clock now.
            config.timeoutMillis = jsonObject.optInt("timeout", 0);
            config.lastAccessTime = jsonObject.optLong("last_access", System.currentTimeMillis());

            // needsRebuild stays true, so the first getJsonPair regenerates both strings instead
            // of reusing this text.
            config.cachedJson[0] = jsonText;
            config.needsRebuild = true;

            result = config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Copies code, hits and status into new entries, so later changes do not touch the local
     * config; window times start at zero. An empty local config leaves codes unchanged.
     */
    protected void copyFromLocal(LocalAbConfig localConfig) {
        if (localConfig == null || localConfig.codes == null || localConfig.codes.length <= 0) {
            return;
        }

        codes = new AbCode[localConfig.codes.length];
        for (int j = 0; j < codes.length; j++) {
            codes[j] = new AbCode(localConfig.codes[j].getCode(), localConfig.codes[j].getHitCount(),
                    localConfig.codes[j].getStatus());
        }
        needsRebuild = true;
    }

    /**
     * Only codes in the response survive. A known code keeps its AbCode with hits and window time
     * and takes the new status. An unknown code is added as parsed, and codes missing from the
     * response are dropped.
     */
    public void mergeFrom(JSONObject jsonObject, long accessTime) {
        try {
            JSONArray codes = jsonObject.getJSONArray("ab_codes");
            final int CNT_CODES = codes.length();
            ArrayList<AbCode> mergedCodes = new ArrayList<AbCode>(CNT_CODES);
            for (int i = 0 ; i < CNT_CODES ; i++) {
                // The server shape uses the ab_code and hit_count keys.
                AbCode abCode = AbCode.fromJson(codes.getJSONObject(i), false);
                if (abCode == null) continue;

                boolean updated = false;
                if (this.codes != null && this.codes.length != 0) {
                    for (int j = 0; j < this.codes.length; j++) {
                        //合并的时候只更新实验状态，保留本地的命中数
                        if (this.codes[j].getCode() != abCode.getCode()) continue;

                        this.codes[j].setStatus(abCode.getStatus());
                        mergedCodes.add(this.codes[j]);
                        updated = true;
                        break;
                    }
                }

                if (!updated) {
                    //没有更新旧数据的，需要新增实验状态和启动次数
                    mergedCodes.add(abCode);
                }
            }
            this.codes = mergedCodes.toArray(new AbCode[mergedCodes.size()]);

            // session is in seconds; for example, 1800 becomes 1800000 ms, and 0 or absent means
            // the entries never expire.
            this.timeoutMillis = jsonObject.optInt("session", 0) * 1000L;
            this.lastAccessTime = accessTime;
        } catch (Exception e ) {
            // On failure the earlier entries and session stay as they were, yet the cache is still
            // marked for rebuild.
            e.printStackTrace();
        }
        needsRebuild = true;
    }

    /**
     * An expired session zeroes hit counts before serializing, so the reported JSON starts a new
     * session.
     */
    public String[] getJsonPair() {
        if (isExpired()) {
            resetHits();
        }

        if (needsRebuild) {
            needsRebuild = false;
            cachedJson = AbConfig.buildJsonPair(this, null);
        }
        return cachedJson;
    }

    @Override
    public String toString() {
        if (isExpired()) {
            resetHits();
        }

        if (needsRebuild) {
            needsRebuild = false;
            cachedJson = AbConfig.buildJsonPair(this, null);
        }
        return cachedJson[0];
    }
}
