/*
 * Caches one JSON-serialized SelfieH5EntranceResultBean and the time of the last request in a
 * config table, and tells whether that request is over an hour old. Both directions use the shared
 * Gson instance. A serialization failure is logged and leaves the stored value unchanged, and a
 * parse failure makes loadCache return null.
 */
package com.renvozo.oxygen.selfie.util;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.selfie.data.entity.SelfieH5EntranceResultBean;

public class SelfieH5EntranceStorage {

    public static void clearCache() {
        // Stores an empty string, which loadCache treats as no cache.
        ConfigReader.putString(SP_TABLE_NAME, KEY_DATA, "");
    }

    public static void saveCache(SelfieH5EntranceResultBean resultBean) {
        if (resultBean == null) {
            return;
        }
        String json = null;
        try {
            json = GsonProvider.getInstance().getGson().toJson(resultBean);
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        // A null or empty result stops here, so no empty JSON ever overwrites a stored cache.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        ConfigReader.putString(SP_TABLE_NAME, KEY_DATA, json);
    }

    public static SelfieH5EntranceResultBean loadCache() {
        String json = ConfigReader.getString(SP_TABLE_NAME, KEY_DATA, null);
        // A missing or empty value returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SelfieH5EntranceResultBean resultBean = null;
        try {
            resultBean = GsonProvider.getInstance().getGson().fromJson(json, SelfieH5EntranceResultBean.class);
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
        return resultBean;
    }

    public static void saveRequestTime() {
        ConfigReader.putLong(SP_TABLE_NAME, KEY_REQUEST_TIME, System.currentTimeMillis());
    }

    /**
     * 以小时为单位计算距上次请求的间隔，大于1小时返回 true
     */
    public static boolean isRequestExpired() {
        long currentTime = System.currentTimeMillis();
        long cacheTime = ConfigReader.getLong(SP_TABLE_NAME, KEY_REQUEST_TIME, 0L);
        // Integer division truncates to whole seconds, so anything past one full hour returns
        // true. If nothing was ever saved, time 0 makes this true.
        long timeCha = currentTime - cacheTime;
        // Example: a difference of 3,600,500 ms gives 3600 s, which is not above 3600, so the
        // result is false; 3,601,000 ms gives true. A clock set back gives a negative difference
        // and false.
        timeCha = timeCha / 1000;
        return timeCha > 60 * 60;
    }

    private static final String SP_TABLE_NAME = "SelfieH5EntranceSPManager";
    private static final String KEY_DATA = "KEY_DATA";
    private static final String KEY_REQUEST_TIME = "KEY_REQUEST_TIME";
}
