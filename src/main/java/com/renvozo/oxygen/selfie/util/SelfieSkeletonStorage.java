/*
 * Keeps skeleton selfie settings in one config table: an integer value and two flags, one for the
 * body-slim bubble and one for the user guide.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.library.util.prefs.ConfigReader;

public class SelfieSkeletonStorage {
    private static final String SKELETON_SP_TABLE_NAME = "skeleton_sp_table";
    private static final String SKELETON_VALUE = "KEY_SELFIE_SKELETON_VALUE";
    private static final String SKELETON_BODY_SLIM_BUBBLE = "KEY_SELFIE_BODY_SLIM_BUBBLE";
    private static final String KEY_DISPLAY_USER_GUIDE = "KEY_SELFIE_DISPLAY_USER_GUIDE";

    public static void clearSkeletonValue(int cameraId) {
        // Stores 0, which differs from the -1 that getSkeletonValue returns when nothing was ever
        // stored. The same key is written whatever cameraId is passed.
        ConfigReader.putInt(SKELETON_SP_TABLE_NAME, SKELETON_VALUE, 0);
    }

    public static void setBodySlimBubbleShown(boolean shown) {
        ConfigReader.putBoolean(SKELETON_SP_TABLE_NAME, SKELETON_BODY_SLIM_BUBBLE, shown);
    }

    public static boolean isBodySlimBubbleShown() {
        // Defaults to true when unset, so the bubble counts as already shown until false is
        // stored. isUserGuideDisplayed follows the same rule.
        return ConfigReader.getBoolean(SKELETON_SP_TABLE_NAME, SKELETON_BODY_SLIM_BUBBLE, true);
    }

    public static void setUserGuideDisplayed(boolean value) {
        ConfigReader.putBoolean(SKELETON_SP_TABLE_NAME, KEY_DISPLAY_USER_GUIDE, value);
    }

    public static boolean isUserGuideDisplayed() {
        return ConfigReader.getBoolean(SKELETON_SP_TABLE_NAME, KEY_DISPLAY_USER_GUIDE, true);
    }

    public static void setSkeletonValue(int value) {
        ConfigReader.putInt(SKELETON_SP_TABLE_NAME, SKELETON_VALUE, value);
    }

    public static int getSkeletonValue() {
        return ConfigReader.getInt(SKELETON_SP_TABLE_NAME, SKELETON_VALUE, -1);
    }
}
