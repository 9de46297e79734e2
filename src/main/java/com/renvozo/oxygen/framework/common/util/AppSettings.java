/*
 * Stores app-wide settings as key/value pairs in the ConfigReader table "SETTING_INFO". Each
 * option is a pair of static methods on a fixed key, and each getter supplies the default used
 * when nothing has been stored. Only the contact-way pair is an instance method, so callers reach
 * it through getInstance().
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.prefs.ConfigReader;

/**
 * Describe : 应用设置
 */
public class AppSettings {

    /**
     * Table name shared by every key in this class; changing it would orphan values already
     * stored.
     */
    private static final String SHARE_PREFERENCE_NAME = "SETTING_INFO";

    // ↓↓↓ 设置项标识 ↓↓↓ //

    private static final String SP_KEY_X5_WEBVIEW = "SP_KEY_X5_WEBVIEW";



    private static AppSettings instance;

    /**
     * Lazily creates the single instance from the application context; the outer check skips the
     * lock once an instance exists.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                // Second check stops two threads that both passed the outer check from each
                // creating an instance.
                if (instance == null) {
                    instance = new AppSettings(BaseApplication.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * The context is accepted but not kept, so the instance holds no state of its own.
     */
    public AppSettings(Context context) {
    }



    // 是否开启祛痘

    public static void setAcneSwitch(boolean isOpen) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "SETTING_BEAUTY_SWITCH_ACNE", isOpen);
    }

    public static boolean getAcneSwitch() {
        // Acne switch defaults to on when never set.
        return ConfigReader.getBoolean(SHARE_PREFERENCE_NAME, "SETTING_BEAUTY_SWITCH_ACNE", true);
    }

    // 是否开启黑痣

    public static void setNevusSwitch(boolean isOpen) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "SETTING_BEAUTY_SWITCH_NEVUS", isOpen);
    }

    public static boolean getNevusSwitch() {
        // Nevus switch defaults to off when never set.
        return ConfigReader.getBoolean(SHARE_PREFERENCE_NAME, "SETTING_BEAUTY_SWITCH_NEVUS", false);
    }

    // 是否自动添加水印

    public static void setAutoAddWatermark(boolean isAdd) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "SETTING_AUTO_ADD_WATER_MARKER", isAdd);
    }

    public static boolean getAutoAddWatermark() {
        // Auto watermark defaults to on when never set.
        return ConfigReader.getBoolean(SHARE_PREFERENCE_NAME, "SETTING_AUTO_ADD_WATER_MARKER", true);
    }

    // 是否保存原图

    public static void setSaveOriginalImage(boolean isSave) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "SETTING_SAVE_ORIGINAL_IMAGE", isSave);
    }

    public static boolean getSaveOriginalImage() {
        // Saving the original image defaults to off when never set.
        return ConfigReader.getBoolean(SHARE_PREFERENCE_NAME, "SETTING_SAVE_ORIGINAL_IMAGE", false);
    }

    // webview是否使用x5

    public static boolean getX5WebView() {
        // Only a getter exists here, so this key is written elsewhere or stays at its false
        // default.
        return ConfigReader.readBoolean(SHARE_PREFERENCE_NAME, SP_KEY_X5_WEBVIEW, false);
    }


    //是否显示过好评对话框
    public static boolean getPraiseDialogShown() {
        return ConfigReader.getBoolean(SHARE_PREFERENCE_NAME, "PRAISE_DIALOG_SHOW_FLAG", false);
    }

    public static void setPraiseDialogShown(boolean isShown) {
        ConfigReader.setBoolean(SHARE_PREFERENCE_NAME, "PRAISE_DIALOG_SHOW_FLAG", isShown);
    }

    /**
     * Returns 0 when no download id has been stored.
     */
    public static long getUpgradeDownloadId() {
        return ConfigReader.getLong(SHARE_PREFERENCE_NAME, "UPGRADE_DOWNLOAD_ID", 0L);
    }

    public static void setUpgradeDownloadId(long id) {
        ConfigReader.setLong(SHARE_PREFERENCE_NAME, "UPGRADE_DOWNLOAD_ID", id);
    }

    /**
     * Only a setter exists here for the upgrade URL.
     */
    public static void setUpgradeDownloadUrl(String url) {
        ConfigReader.setString(SHARE_PREFERENCE_NAME, "UPGRADE_DOWNLOAD_URL", url);
    }

    // ↑↑↑ 设置项标识 ↑↑↑ //
    private static final String CONTACT_WAY="CONTACT_WAY";
    /**
     * Returns null until a contact way has been stored.
     */
    public String getContactWay(){
        return ConfigReader.getString(SHARE_PREFERENCE_NAME,CONTACT_WAY,null);
    }
    public void setContactWay(String contactWay){
        ConfigReader.setString(SHARE_PREFERENCE_NAME,CONTACT_WAY,contactWay);
    }
}
