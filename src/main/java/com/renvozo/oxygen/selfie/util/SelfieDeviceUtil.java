/*
 * Decides whether the selfie camera may run here, by an exact model-string blacklist and a minimum
 * API level.
 */
package com.renvozo.oxygen.selfie.util;

import android.os.Build;

import com.renvozo.library.util.device.DeviceUtil;

public class SelfieDeviceUtil {

    /**
     * 机型不在黑名单且系统版本不低于 Lollipop 时返回 true
     */
    public static boolean isDeviceSupported() {
        String blackModel = "vivo X6D";
        if (blackModel.equals(DeviceUtil.getDeviceModel())) {
            return false;
        } else
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
