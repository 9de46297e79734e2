/*
 * Static facade that passes device id, channel and event recording on to TeemoCore.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Teemo {
    public static String getDeviceId() {
        return TeemoCore.getDeviceId();
    }

    /**
     * 设置渠道号
     *
     * @param channelId 渠道值
     */
    public static void setChannel(String channelId) {
        TeemoCore.setChannel(channelId);
    }

    public static void recordEvent(String eventId, Map<String, String> params) {
        List<Param> paramList = new ArrayList<>();
        // Each map entry becomes one Param, in the map's iteration order. An empty map records the
        // event with no params.
        for (String key : params.keySet()) {
            paramList.add(new Param(key, params.get(key)));
        }
        TeemoCore.onEvent(eventId, paramList.toArray(new Param[paramList.size()]));
    }

}
