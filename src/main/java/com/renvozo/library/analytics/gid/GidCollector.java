/*
 * Plugin that reads or creates the GID as soon as it is loaded, and again whenever the registry
 * reports a change.
 */
package com.renvozo.library.analytics.gid;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.observer.ResultCallback;
import com.renvozo.library.analytics.sdk.plugin.SdkEventListener;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

/**
 * 初始化时即生成 GID，使首批事件和 A/B 请求都带上它
 */
public class GidCollector implements SdkPlugin, SdkEventListener {
    private SdkConfig config;

    @Override
    public void onPluginLoaded(SdkConfig config) {
        this.config = config;
        config.getGidProvider().getGid(config.getContext());
    }

    @Override
    public void onChanged(ResultCallback<String> callback) {
        // The callback is ignored. config is set only in onPluginLoaded, so this needs the plugin
        // to have been loaded first.
        config.getGidProvider().getGid(config.getContext());
    }
}
