/*
 * Allows network calls only when the NETWORK switch is on and the manifest requests INTERNET,
 * logging a warning otherwise.
 */
package com.renvozo.library.analytics.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.logging.DebugLog;

import java.util.Arrays;

/**
 * 联网前检查：清单声明了 INTERNET（普通权限，安装即授予）且网络开关开启
 */
public class PermissionUtil {
    public static boolean hasPermission(SdkConfig config, String tag) {
        // The switch is checked first, so the package lookup is skipped when it is off.
        boolean granted = config.isSwitchOn(Switcher.NETWORK) && declaresInternet(config.getContext());
        if (!granted) {
            DebugLog.warn(tag, "No network permission or NETWORK switcher is off");
        }
        return granted;
    }

    private static boolean declaresInternet(Context context) {
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions != null && Arrays.asList(permissions).contains(Manifest.permission.INTERNET);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as not declaring the permission.
            return false;
        }
    }
}
