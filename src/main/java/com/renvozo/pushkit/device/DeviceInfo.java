/*
 * Captures the device's Android release string, SDK level, brand, board, model and manufacturer
 * from android.os.Build once, when the class loads, as static constants. It also holds two public
 * mutable ints that start at -1.
 */
package com.renvozo.pushkit.device;

public class DeviceInfo {

    public static final String release;
    public static final int sdkInt;
    public static final String brand;
    public static final String board;
    public static final String model;
    public static final String manufacturer;

    public static int cachedState = -1;
    public static int cachedFlag = -1;

    static {
        release = android.os.Build.VERSION.RELEASE;
        sdkInt = android.os.Build.VERSION.SDK_INT;
        brand = android.os.Build.BRAND;
        board = android.os.Build.BOARD;
        model = android.os.Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
    }


}
