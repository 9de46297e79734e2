/*
 * Every callback has an empty default, so a plugin overrides only the ones it needs.
 */
package com.renvozo.library.analytics.sdk.plugin;

import com.renvozo.library.analytics.sdk.content.SdkConfig;

/**
 * 注册到 SdkConfig.Registry 的插件：注册时载入，并随应用进入前台/后台得到通知。
 */
public interface SdkPlugin {
    default void onPluginLoaded(SdkConfig config) {
    }

    default void onResume() {
    }

    default void onPause() {
    }
}
