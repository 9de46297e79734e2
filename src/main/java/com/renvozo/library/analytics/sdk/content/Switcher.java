/*
 * Names the switches passed to SdkConfig.isSwitchOn to gate networking and data collection.
 */
package com.renvozo.library.analytics.sdk.content;

/**
 * 采集与联网开关，默认都开启
 */
public enum Switcher {
    NETWORK, LOCATION, APP_LIST, WIFI
}
