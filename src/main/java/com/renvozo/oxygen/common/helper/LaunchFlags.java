/*
 * Keeps two launch flags as booleans in the "ABSPManager" config store: one marks a first launch,
 * the other marks that the A/B code arrived.
 */
package com.renvozo.oxygen.common.helper;

import com.renvozo.library.util.prefs.ConfigReader;

/**
 * 启动标志
 */

public class LaunchFlags {
    public static void markFirstLaunch() {
        ConfigReader.putBoolean(
                "ABSPManager", "KEY_FIRST_LAUNCH_USER_V2.0", true);
    }

    /**
     * 是否第一次进入
     */
    public static boolean isFirstLaunch() {
        // Reads false until markFirstLaunch has stored true; nothing here clears it.
        return ConfigReader.getBoolean("ABSPManager", "KEY_FIRST_LAUNCH_USER_V2.0", false);
    }

    public static void markAbCodeComplete() {
        ConfigReader.putBoolean(
                "ABSPManager", "KEY_AB_CODE_COMPLETE_V2.0", true);
    }
}
