/*
 * Reads device identifiers, each returning the caller's default when the value is null or empty or
 * when the read throws, including for a missing permission.
 */
package com.renvozo.library.analytics.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 读取设备标识；没有权限或读不到时返回给定的默认值
 */
public class DeviceUtils {

    private static String orDefault(String value, String defaultValue) {
        // Treats null and empty alike as absent.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Lint warnings are suppressed because permission failures are caught below as Throwable.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static class DeviceIdUtil {
        public static String getImei(Context context, String defaultValue) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId throws SecurityException without phone permission; the catch turns
                // that, and a null service, into the default.
                return orDefault(tm.getDeviceId(), defaultValue);
            } catch (Throwable e) {
                return defaultValue;
            }
        }

        public static String getSimSerialNumber(Context context, String defaultValue) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return orDefault(tm.getSimSerialNumber(), defaultValue);
            } catch (Throwable e) {
                return defaultValue;
            }
        }

        public static String getAndroidId(Context context, String defaultValue) {
            try {
                // ANDROID_ID needs no runtime permission, but the same catch still applies.
                return orDefault(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), defaultValue);
            } catch (Throwable e) {
                return defaultValue;
            }
        }
    }

    @SuppressLint("HardwareIds")
    public static class NetworkUtil {
        public static String getWifiMacAddress(Context context, String defaultValue) {
            try {
                // Gets WifiManager from the application context; a null service or connection info
                // is caught like any other failure.
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                return orDefault(wm.getConnectionInfo().getMacAddress(), defaultValue);
            } catch (Throwable e) {
                return defaultValue;
            }
        }
    }
}
