/*
 * Process-wide singleton that returns the stored GID, creating and saving a new one when none is
 * stored.
 */
package com.renvozo.library.analytics.gid;

import android.content.Context;

import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

import java.util.UUID;

/**
 * 设备的统计标识 GID：首次取用时生成，之后保存在设置表中
 */
public class GidProvider {
    private static final GidProvider INSTANCE = new GidProvider();

    public static GidProvider getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized makes the read-then-write one step for this instance, so two first calls cannot
     * each create a different id. A new id is a random UUID with its dashes removed: 32 hex
     * characters.
     */
    public synchronized String getGid(Context context) {
        String gid = DbHelper.getString(context, StorageKeys.GID, null);
        if (gid == null) {
            gid = UUID.randomUUID().toString().replace("-", "");
            DbHelper.putString(context, StorageKeys.GID, gid);
        }
        return gid;
    }
}
