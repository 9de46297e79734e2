/*
 * Preference keys under which the regular and the emergency cloud control documents are stored.
 */
package com.renvozo.library.analytics.sdk.constants;

public class CloudControlKeys {
    public static final String CLOUD_CONTROL_KEY = "cloud_control";
    public static final String EMERGENCY_CONTROL_KEY = "emergency_control";
}
