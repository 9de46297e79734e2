/*
 * Wraps the app's private SharedPreferences: each table names a preferences file, reads return the
 * stored value or the given default, and writes are queued with apply. The set and read names
 * forward to the put and get methods.
 */
package com.renvozo.library.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Settings kept in the app's SharedPreferences: each table is one preferences file.
 */
public class ConfigReader {

    private static SharedPreferences table(String table) {
        // Needs the application from BaseApplication. The platform hands back the same instance
        // for the same name, so a value that was put is readable at once.
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String getString(String table, String key, String defValue) {
        // Reading a key stored under another type throws ClassCastException instead of returning
        // the default.
        return table(table).getString(key, defValue);
    }

    public static int getInt(String table, String key, int defValue) {
        return table(table).getInt(key, defValue);
    }

    public static long getLong(String table, String key, long defValue) {
        return table(table).getLong(key, defValue);
    }

    public static boolean getBoolean(String table, String key, boolean defValue) {
        return table(table).getBoolean(key, defValue);
    }

    public static void putString(String table, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so no failure is
        // reported to the caller.
        table(table).edit().putString(key, value).apply();
    }

    public static void putInt(String table, String key, int value) {
        table(table).edit().putInt(key, value).apply();
    }

    public static void putLong(String table, String key, long value) {
        table(table).edit().putLong(key, value).apply();
    }

    public static void putBoolean(String table, String key, boolean value) {
        table(table).edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(String table, String key, boolean defValue) { return getBoolean(table, key, defValue); }
    public static void setString(String table, String key, String value) { putString(table, key, value); }
    public static void setInt(String table, String key, int value) { putInt(table, key, value); }
    public static void setLong(String table, String key, long value) { putLong(table, key, value); }
    public static void setBoolean(String table, String key, boolean value) { putBoolean(table, key, value); }
}
