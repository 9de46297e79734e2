package com.renvozo.oxygen.framework.common.util;

import com.renvozo.library.analytics.Teemo;

import java.util.Collections;
import java.util.Map;

/**
 * 统计事件方法封装
 */
public class AnalyticsUtils {

    public static void logEvent(String eventId) {
        Teemo.recordEvent(eventId, Collections.<String, String>emptyMap());
    }


    public static String getAnalyticsId() {
       return Teemo.getDeviceId();
    }

    public static void logEventWithParams(String event, Map<String, String> values) {
        // With null or empty params the event is recorded without params, as logEvent does.
        if (values != null && !values.isEmpty()) {
            Teemo.recordEvent(event,values);
        } else {
            logEvent(event);
        }
    }

}
