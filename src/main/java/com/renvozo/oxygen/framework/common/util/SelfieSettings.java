/*
 * Stores selfie camera options in their own ConfigReader table, separate from the app-wide
 * settings. Each option is a static setter and getter on a fixed key, and the getter's default
 * applies until a value is saved.
 */
package com.renvozo.oxygen.framework.common.util;

import com.renvozo.library.util.prefs.ConfigReader;

/**
 * 自拍相机的设置项
 */
public class SelfieSettings {
    /**
     * Separate table name, so these keys cannot collide with those in AppSettings.
     */
    private static final String SHARE_PREFERENCE_NAME = "oxygen_selfie_sp_table";

    public static void setFrontOpen(boolean flag) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "BEAUTY_CAMERA_IS_FRONT_OPEN", flag);
    }

    public static boolean isFrontOpen() {
        // Front camera is the default when nothing is stored.
        return ConfigReader.readBoolean(SHARE_PREFERENCE_NAME, "BEAUTY_CAMERA_IS_FRONT_OPEN", true);
    }

    public static void setCaptureByTouch(boolean open) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "KEY_CAMERA_CAPTURE_BY_TOUCH", open);
    }

    public static boolean isCaptureByTouch() {
        // Capture by touch defaults to off.
        return ConfigReader.readBoolean(SHARE_PREFERENCE_NAME, "KEY_CAMERA_CAPTURE_BY_TOUCH", false);
    }

    public static void setSupportFrontFlash(boolean supportFrontFlash) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "KEY_IS_SUPPORT_FRONT_FLASH", supportFrontFlash);
    }

    public static boolean isSupportFrontFlash() {
        // Front flash support defaults to false until a value is stored.
        return ConfigReader.readBoolean(SHARE_PREFERENCE_NAME, "KEY_IS_SUPPORT_FRONT_FLASH", false);
    }

    public static void setCameraCaptureDelay(int ms) {
        ConfigReader.setInt(SHARE_PREFERENCE_NAME, "KEY_CAMERA_CAPTURE_DELAY", ms);
    }

    public static int getCameraCaptureDelay() {
        // Returns -1 when no delay has been saved, letting callers tell "never set" from a stored
        // delay of 0 ms.
        return ConfigReader.getInt(SHARE_PREFERENCE_NAME, "KEY_CAMERA_CAPTURE_DELAY", -1);
    }

    public static void setSelfiePolaroid(boolean isOpen) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "KEY_SELFIE_POLAROID", isOpen);
    }

    public static boolean isSelfiePolaroid() {
        // Polaroid mode defaults to off.
        return ConfigReader.readBoolean(SHARE_PREFERENCE_NAME, "KEY_SELFIE_POLAROID", false);
    }

    public static String getCurrentApplyRatio() {
        // Ratio is stored as a string key and defaults to "SELF_RATIO_43".
        return ConfigReader.getString(SHARE_PREFERENCE_NAME, "CURRENT_APPLY_RATIO", "SELF_RATIO_43");
    }

    public static void setCurrentApplyRatio(String curApplyRatio) {
        ConfigReader.setString(SHARE_PREFERENCE_NAME, "CURRENT_APPLY_RATIO", curApplyRatio);
    }
}
