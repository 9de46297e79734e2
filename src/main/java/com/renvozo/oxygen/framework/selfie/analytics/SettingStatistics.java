/*
 * Logs a settings event only when one of three switches actually changed. Each method compares the
 * old and new states, returns when they are equal, and otherwise reports the direction under its
 * own event name.
 */
package com.renvozo.oxygen.framework.selfie.analytics;

import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingStatistics {
    /**
     * 祛斑祛痘开关
     */
    public static void reportQubanQudouSwitch(boolean mIsQubanQudouShowBefore, boolean mIsQubanQudouShowNew) {
        // Equal states mean no change, so nothing is logged; since the states then differ, the
        // direction follows from the old value alone, e.g. old true and new false gives "开启-关闭".
        if (mIsQubanQudouShowBefore == mIsQubanQudouShowNew) return;

        Map<String, String> params = new HashMap<>(2);
        String action = mIsQubanQudouShowBefore ? "开启-关闭" : "关闭-开启";
        params.put("祛斑祛痘开关", action);
        AnalyticsUtils.logEventWithParams("setting_function_qubanqudou", params);
    }

    /**
     * 祛痣开关
     */
    public static void reportQuzhiSwitch(boolean mIsQuzhiShowBefore, boolean mIsQuzhiShowNew) {
        if (mIsQuzhiShowBefore == mIsQuzhiShowNew) return;

        Map<String, String> params = new HashMap<>(2);
        String action = mIsQuzhiShowBefore ? "开启-关闭" : "关闭-开启";
        params.put("祛痣开关", action);
        AnalyticsUtils.logEventWithParams("setting_function_quzhi", params);
    }

    /**
     * 水印开关
     */
    public static void reportWatermarkSwitch(boolean mIsShowWatermarkBefore, boolean mIsShowWatermarkNew) {
        // Same change check and direction rule as the other two switches.
        if (mIsShowWatermarkBefore == mIsShowWatermarkNew) return;

        Map<String, String> params = new HashMap<>(2);
        String action = mIsShowWatermarkBefore ? "开启-关闭" : "关闭-开启";
        params.put("水印开关", action);
        AnalyticsUtils.logEventWithParams("setting_function_shuiyin", params);
    }
}
