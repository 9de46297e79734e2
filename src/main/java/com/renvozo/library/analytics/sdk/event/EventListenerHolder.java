/*
 * Holds the listener passed to setListener in a volatile field so other threads see the latest
 * one.
 */
package com.renvozo.library.analytics.sdk.event;

import com.renvozo.library.analytics.TeemoEvent;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;

/**
 * 保存 AnalyticsControl.setListener 设置的事件
 */
public class EventListenerHolder implements SdkPlugin {
    private volatile TeemoEvent listener;

    public void setListener(TeemoEvent listener) {
        this.listener = listener;
    }
}
