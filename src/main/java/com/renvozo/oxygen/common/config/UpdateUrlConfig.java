package com.renvozo.oxygen.common.config;

import com.renvozo.oxygen.framework.common.util.AppEnvironment;

/**
 * Where the update check asks for the newest version.
 */
public class UpdateUrlConfig {

    public static String getUpdateUrl() {
        return AppEnvironment.getServiceHost() + "/o2cam/update/android.json";
    }
}
