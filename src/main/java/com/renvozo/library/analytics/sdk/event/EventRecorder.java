/*
 * Builds TeemoEvent objects stamped with the current time and zero duration and hands them to
 * SdkConfig.process, the event pipeline.
 */
package com.renvozo.library.analytics.sdk.event;

import com.renvozo.library.analytics.TeemoEvent;
import com.renvozo.library.analytics.sdk.constants.CloudControlKeys;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param;

import org.json.JSONArray;

/**
 * 记录事件：生成 TeemoEvent 交给 SdkConfig 的事件管线
 */
public class EventRecorder implements SdkPlugin {
    private final SdkConfig config;

    public EventRecorder(SdkConfig config) {
        this.config = config;
    }

    public void record(String eventId, Param... params) {
        // Plain records use type 1, subtype 0.
        record(1, 0, eventId, params);
    }

    public void record(int type, int subtype, String eventId, Param... params) {
        config.process(new TeemoEvent(type, subtype, eventId, System.currentTimeMillis(), 0, params));
    }

    /**
     * 只记录云控 "event_tags" 列出的事件
     */
    public void recordWithTag(String eventId, Param... params) {
        // Without an event_tags array the loop never runs and nothing is recorded; a matching tag
        // records once and stops.
        JSONArray tags = config.getControl(CloudControlKeys.CLOUD_CONTROL_KEY).optJSONArray("event_tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (eventId.equals(tags.optString(i))) {
                record(eventId, params);
                return;
            }
        }
    }
}
