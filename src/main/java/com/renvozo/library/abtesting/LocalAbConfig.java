/*
 * Assigns the device to local experiment groups without the server. A seed string, the stored CRC
 * seed or else the IMEI, is hashed with CRC32 into a bucket from 0 to 9999. Each group whose
 * number list contains that bucket becomes an AbCode. The resulting config never times out and
 * serializes through the shared JSON builder.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.utils.DeviceUtils;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

import java.util.ArrayList;
import java.util.zip.CRC32;

class LocalAbConfig extends AbConfig {

    private static final String TAG = "l";

    public LocalAbConfig(SdkConfig config, AbCodeGroup[] localCodes) {
        needsRebuild = true;

        if (localCodes == null || localCodes.length == 0) {
            // 本地ab实验分组数据为none
            return;
        }

        // A negative value signals that no seed was found, since a real CRC32 value is never
        // negative; in that case codes stay null.
        long crc32 = computeCrcBucket(config);
        if (crc32 < 0) {
            return;
        }

        // Example: if the CRC cast to int is -123456789, its absolute value modulo 10000 gives
        // bucket 6789.
        int bucketNum = Math.abs((int) crc32) % 10000;
        ArrayList<AbCode> crcEnteredCodes = new ArrayList<AbCode>(localCodes.length);
        for (int i = 0; i < localCodes.length; i++) {
            if (localCodes[i].containsCode(bucketNum)) {
                AbCode code = new AbCode(localCodes[i].code);
                crcEnteredCodes.add(code);
            }
        }

        codes = crcEnteredCodes.toArray(new AbCode[crcEnteredCodes.size()]);
        // 本地分组不会过期
        lastAccessTime = System.currentTimeMillis();
        timeoutMillis = 0;
        needsRebuild = true;
    }

    private static long computeCrcBucket(SdkConfig config) {
        long crc32;
        String crcSeed = DbHelper
                .getString(config.getApplicationContext(), StorageKeys.CRC_SEED, null);

        if (TextUtils.isEmpty(crcSeed)) {
            crcSeed = DeviceUtils.DeviceIdUtil.getImei(config.getContext(), null);
        }

        if (TextUtils.isEmpty(crcSeed)) {
            return -1;
        }

        CRC32 crc32Engine = new CRC32();
        crc32Engine.update(crcSeed.getBytes());
        crc32 = crc32Engine.getValue();
        return crc32;
    }

    /**
     * Rebuilds the cached pair only after a change, passing no remote config so the session fields
     * come from this one.
     */
    public String[] getJsonPair() {
        if (needsRebuild) {
            needsRebuild = false;
            cachedJson = AbConfig.buildJsonPair(null, this);
        }
        return cachedJson;
    }

    @Override
    public String toString() {
        // Returns the full form at index 0, rebuilding it first if needed.
        if (needsRebuild) {
            needsRebuild = false;
            cachedJson = AbConfig.buildJsonPair(null, this);
        }
        return cachedJson[0];
    }
}
