/*
 * Key names used in the settings table, such as the channel and A/B info read by
 * StatisticsProcessor and the account read by DbHelper.
 */
package com.renvozo.library.analytics.sdk.storage;

public class StorageKeys {
    public static final String IMEI = "imei";
    public static final String CRC_SEED = "crc_seed";
    public static final String DEVICE_ID = "device_id";
    public static final String GID = "gid";
    public static final String ACCOUNT = "account";
    public static final String CHANNEL = "channel";
    public static final String AB_INFO = "ab_info";
}
