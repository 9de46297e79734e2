/*
 * Plugin that, when loaded, deletes rows of the events table whose time is more than 30 days
 * before now.
 */
package com.renvozo.library.analytics.core;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

/**
 * 启动时删去 30 天前仍未上传的事件
 */
public class CoreCleaner implements SdkPlugin {
    @Override
    public void onPluginLoaded(SdkConfig config) {
        // 30L keeps the product in long arithmetic: 2,592,000,000 ms would overflow an int.
        long before = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        DbHelper.get(config.getContext()).getWritableDatabase()
                .delete("events", "time < ?", new String[]{String.valueOf(before)});
    }
}
