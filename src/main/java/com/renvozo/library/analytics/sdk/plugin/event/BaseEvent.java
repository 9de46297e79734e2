/*
 * Holds one event's fixed fields plus session, channel and A/B info that processors fill in
 * afterwards, and renders the whole event as a JSON object.
 */
package com.renvozo.library.analytics.sdk.plugin.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条统计事件。type 小于 0 的是会话标记（-101 开始，-102 结束）。
 */
public class BaseEvent {
    public final int type;
    public final int subtype;
    public final String eventId;
    public final long happenTime;
    public final int duration;
    public final Param[] params;
    /**
     * Null until an event processor sets them.
     */
    public String sessionId;
    public String channel;
    public String abInfo;

    public BaseEvent(int type, int subtype, String eventId, long happenTime, int duration, Param... params) {
        this.type = type;
        this.subtype = subtype;
        this.eventId = eventId;
        this.happenTime = happenTime;
        this.duration = duration;
        // A null varargs array becomes empty so toJson can loop without a check.
        this.params = params == null ? new Param[0] : params;
    }

    public JSONObject toJson() throws JSONException {
        // putOpt skips null session, channel and ab values, so those keys are absent rather than
        // null.
        JSONObject json = new JSONObject().put("id", eventId).put("type", type).put("subtype", subtype)
                .put("time", happenTime).put("duration", duration).putOpt("session", sessionId)
                .putOpt("channel", channel).putOpt("ab", abInfo);
        JSONObject values = new JSONObject();
        for (Param param : params) {
            // A repeated key keeps its last value, and a null value leaves the key out.
            values.put(param.key, param.value);
        }
        return json.put("params", values);
    }

    public static class Param {
        public final String key;
        public final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
