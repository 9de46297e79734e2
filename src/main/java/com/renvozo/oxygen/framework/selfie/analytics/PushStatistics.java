/*
 * Reports app launch, push click and popup events (update, rating, core-user) to analytics; each
 * static method builds a string parameter map and sends it with a fixed event name through
 * AnalyticsUtils.logEventWithParams. The methods keep no state and may be called in any order.
 */
package com.renvozo.oxygen.framework.selfie.analytics;

import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

public class PushStatistics {

    public static void reportPushClick(String pushId) {
        Map<String, String> params = new HashMap<>(2);
        params.put("pushid", pushId);
        AnalyticsUtils.logEventWithParams("push_click", params);
    }

    public static void reportUpdatePopupShow(String webType, String pushId) {
        Map<String, String> params = new HashMap<>(4);
        // The show and yes reports for the update popup use the same two keys, so the events can
        // be matched by popup position and push id.
        params.put("弹窗位置", webType);
        params.put("pushid", pushId);
        AnalyticsUtils.logEventWithParams("update_popup_show", params);
    }

    public static void reportAppLaunch(String launchType, boolean lowVersion) {
        final Map<String, String> params = new HashMap<>(4);
        params.put("启动方式", launchType);
        // Notification state is queried only on API 21 and above; on older systems the key is left
        // out of the map, so their launch events lack it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isNotificationEnabled = NotificationManagerCompat.from(BaseApplication.getApplication()).areNotificationsEnabled();
            params.put("push开关打开状态", isNotificationEnabled ? "是" : "否");
        }
        // lowVersion true marks the device as low-end, false as high-end.
        params.put("phone_level", lowVersion ? "低端" : "高端");
        AnalyticsUtils.logEventWithParams("app_launch", params);
        Debug.d("OxygenStatisticsUtil", "onAppLaunch: 统计-" + params);
    }

    public static void reportRatingPopupShow(String position) {
        Map<String, String> params = new HashMap<>(2);
        params.put("好评弹窗引导", position);
        AnalyticsUtils.logEventWithParams("rating_popup", params);
    }

    public static void reportUpdatePopupYes(String webType, String pushId) {
        Map<String, String> params = new HashMap<>(4);
        params.put("弹窗位置", webType);
        params.put("pushid", pushId);
        AnalyticsUtils.logEventWithParams("update_popup_yes", params);
    }

    public static void reportCoreUserPopupShow(String pushId) {
        Map<String, String> params = new HashMap<>(4);
        // Both core-user popup events record the photo page as a fixed location next to the push
        // id.
        params.put("popup_page", "拍照页");
        params.put("pushid", pushId);
        AnalyticsUtils.logEventWithParams("coreuser_popup_show", params);
    }

    public static void reportCoreUserPopupYes(String pushId) {
        Map<String, String> params = new HashMap<>(4);
        params.put("popup_page", "拍照页");
        params.put("pushid", pushId);
        AnalyticsUtils.logEventWithParams("coreuser_popup_yes", params);
    }
}
