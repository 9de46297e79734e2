/*
 * Event object that passes its fields straight to BaseEvent; the shorter constructor fixes type 1
 * and subtype 0.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;

/**
 * 这是事件对象
 */
public final class TeemoEvent extends BaseEvent {

    public TeemoEvent(int type, int subtype, String eventId, long happenTime, int duration, Param... params) {
        super(type, subtype, eventId, happenTime, duration, params);
    }

    public TeemoEvent(String eventId, long happenTime, int duration, Param... params) {
        super(1, 0, eventId, happenTime, duration, params);
    }
}
