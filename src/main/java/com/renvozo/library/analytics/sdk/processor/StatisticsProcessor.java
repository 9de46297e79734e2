/*
 * Copies the stored channel and A/B info from the settings table onto each event and passes the
 * A/B info to the param mixture.
 */
package com.renvozo.library.analytics.sdk.processor;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

/**
 * 公参：每条事件带上渠道和当前的 A/B 实验信息
 */
public class StatisticsProcessor implements SdkConfig.EventProcessor {
    @Override
    public void process(SdkConfig config, BaseEvent event) {
        event.channel = DbHelper.getString(config.getContext(), StorageKeys.CHANNEL, null);
        // Either value stays null when its key is absent.
        event.abInfo = DbHelper.getString(config.getContext(), StorageKeys.AB_INFO, null);
        config.getParamMixture().mix(event.abInfo);
    }
}
