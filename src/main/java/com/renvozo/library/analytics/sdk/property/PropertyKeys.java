/*
 * Names the device property keys; ALL fixes which ones PropertyStore.toJson includes.
 */
package com.renvozo.library.analytics.sdk.property;

public class PropertyKeys {
    public static final String imei = "imei";
    public static final String simSerialNumber = "sim_serial_number";
    public static final String androidId = "android_id";
    public static final String wifiMacAddress = "wifi_mac_address";
    static final String[] ALL = {imei, simSerialNumber, androidId, wifiMacAddress};
}
