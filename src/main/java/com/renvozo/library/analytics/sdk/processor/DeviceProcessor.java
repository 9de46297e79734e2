/*
 * Keeps the stored Wi-Fi MAC property in step with the WIFI switch and test mode, once on load and
 * again on every config change.
 */
package com.renvozo.library.analytics.sdk.processor;

import android.content.Context;

import com.renvozo.library.analytics.sdk.content.ConfigObserver;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.property.PropertyKeys;
import com.renvozo.library.analytics.sdk.utils.DeviceUtils;

/**
 * WIFI 开关决定是否采集 Wi-Fi MAC 地址
 */
public class DeviceProcessor implements SdkPlugin, ConfigObserver.ConfigChangeListener {
    private final Context context;

    public DeviceProcessor(Context context) {
        this.context = context;
    }

    @Override
    public void onPluginLoaded(SdkConfig config) {
        onConfigChanged(config);
    }

    @Override
    public void onConfigChanged(SdkConfig config) {
        // Collected only when WIFI is on and test mode is off; otherwise the property is written
        // as null, which deletes its stored value.
        boolean collect = config.isSwitchOn(Switcher.WIFI) && !config.isTestMode();
        config.getProperties().put(PropertyKeys.wifiMacAddress,
                collect ? DeviceUtils.NetworkUtil.getWifiMacAddress(context, null) : null);
    }
}
