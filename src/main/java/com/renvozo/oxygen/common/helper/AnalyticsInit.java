/*
 * Starts the analytics agent with the application context, a fixed app key and the channel from
 * AppEnvironment, so reports are grouped by distribution channel.
 */
package com.renvozo.oxygen.common.helper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class AnalyticsInit {

    /**
     * 初始化友盟统计
     */
    public static void initAnalytics() {
        String channel = AppEnvironment.getChannel();
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(BaseApplication.getApplication(), "YOUR_UMENG_APP_KEY", channel));
    }

}
