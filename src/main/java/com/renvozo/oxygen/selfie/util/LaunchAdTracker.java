/*
 * Logs the show, click and skip of the launch ad as fixed-name events through AnalyticsUtils. All
 * three methods are static and keep no state.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;

/**
 * Analytics of the open-screen ad.
 */
public class LaunchAdTracker {

    public static void trackAdShow() {
        AnalyticsUtils.logEvent("launch_ad_show");
    }

    public static void trackAdClick() {
        AnalyticsUtils.logEvent("launch_ad_click");
    }

    public static void trackAdSkip() {
        AnalyticsUtils.logEvent("launch_ad_skip");
    }
}
