package com.renvozo.pushkit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Sp存取工具类
 *
 */
public class PreferenceUtils {

    /**
     * Opens the named file in private mode and returns its full map; per the SharedPreferences
     * contract, that map must not be modified.
     */
    public static Map<String, ?> getAllPreferences(Context context, String preferenceName) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getAll();
    }

    /**
     * 移除key.
     *
     * @param key            The name of the preference to modify
     */
    public static void removePreference(Context context, String preferenceName, String key) {
        // The contains check skips opening an editor when the key is absent.
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if (preferences.contains(key)) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * 存int.
     *
     * @param key            The name of the preference to modify
     * @param value          The new value for the preference
     */
    public static void setIntPreference(Context context, String preferenceName, String key, int value) {
        // Mode 0 equals MODE_PRIVATE. Every setter here writes with apply(), so the write lands on
        // disk asynchronously and failures are not reported.
        context.getSharedPreferences(preferenceName, 0).edit().putInt(key, value).apply();
    }

    /**
     * 存储long.
     *
     * @param key            The name of the preference to modify
     * @param value          The new value for the preference
     */

    public static void setLongPreference(Context context, String preferenceName, String key, long value) {
        context.getSharedPreferences(preferenceName, 0).edit().putLong(key, value).apply();
    }

    /**
     * 存string.
     */

    public static void setStringPreference(Context context, String preferenceName, String key, String value) {
        context.getSharedPreferences(preferenceName, 0).edit().putString(key, value).apply();
    }

    /**
     * 存boolean.
     *
     * @param key            The name of the preference to modify
     * @param value          The new value for the preference
     */

    public static void setBooleanPreference(Context context, String preferenceName, String key, boolean value) {
        context.getSharedPreferences(preferenceName, 0).edit().putBoolean(key, value).apply();
    }

    /**
     * 获取int.
     *
     * @param defaultValue     Value to return if this preference does not exist
     */

    public static int getIntPreference(Context context, String preferenceName, String key, int defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getInt(key, defaultValue);
    }

    /**
     * 获取long.
     */

    public static long getLongPreference(Context context, String preferenceName, String key, long defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getLong(key, defaultValue);
    }

    public static String getStringPreference(Context context, String preferenceName, String key, String defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getString(key, defaultValue);
    }

    public static void clearPreferences(Context context, String preferenceName) {
        // Removes every key in the file, so clearing "InnerConfig" would also drop the turn flags
        // and the log switch.
        context.getSharedPreferences(preferenceName, 0).edit().clear().apply();
    }

    public static boolean getBooleanPreference(Context context, String preferenceName, String key, boolean defaultValue) {
        return context.getSharedPreferences(preferenceName, 0).getBoolean(key, defaultValue);
    }
}
