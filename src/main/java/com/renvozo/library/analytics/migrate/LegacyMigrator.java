package com.renvozo.library.analytics.migrate;

import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

/**
 * 旧版 SDK 数据迁移插件。本应用没有旧版 SDK 留下的数据。
 */
public class LegacyMigrator implements SdkPlugin {
}
