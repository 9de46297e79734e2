/*
 * Event processor that forwards each event's type to the registry's type listeners.
 */
package com.renvozo.library.analytics.core;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;

/**
 * 事件存入后把类型告诉 TypeListener（会话标记 -101/-102 报为 101/102）
 */
public class CoreRouter implements SdkConfig.EventProcessor {
    @Override
    public void process(SdkConfig config, BaseEvent event) {
        // Listeners receive only the type code, never the event itself.
        config.getRegistry().notifyType(Math.abs(event.type));
    }
}
