package com.renvozo.library.analytics.sdk.util;

import android.Manifest;
import android.content.pm.PackageManager;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.logging.DebugLog;

/**
 * 联网前检查：有 INTERNET 权限且网络开关开启
 */
public class PermissionUtil {
    public static boolean hasPermission(SdkConfig config, String tag) {
        boolean granted = config.getContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED && config.isSwitchOn(Switcher.NETWORK);
        if (!granted) {
            DebugLog.warn(tag, "No network permission or NETWORK switcher is off");
        }
        return granted;
    }
}
