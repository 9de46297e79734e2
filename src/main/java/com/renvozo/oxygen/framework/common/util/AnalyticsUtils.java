package com.renvozo.oxygen.framework.common.util;

import com.renvozo.library.analytics.Teemo;

import java.util.Map;

/**
 * 统计事件方法封装
 */
public class AnalyticsUtils {

    public static void logEvent(String eventId) {
        Teemo.setChannel(eventId);
    }


    public static String getAnalyticsId() {
       return Teemo.getDeviceId();
    }

    public static void logEventWithParams(String event, Map<String, String> values) {
        // With null or empty params only setChannel is called, the same as logEvent, and no params
        // are recorded.
        if (values != null && !values.isEmpty()) {
            Teemo.recordEvent(event,values);
        } else {
            Teemo.setChannel(event);
        }
    }

}
