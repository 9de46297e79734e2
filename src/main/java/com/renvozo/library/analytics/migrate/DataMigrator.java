package com.renvozo.library.analytics.migrate;

import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

/**
 * 数据格式迁移插件。本版本的事件库是第一版格式，没有要迁移的数据。
 */
public class DataMigrator implements SdkPlugin {
}
