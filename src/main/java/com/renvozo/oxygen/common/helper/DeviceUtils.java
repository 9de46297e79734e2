/*
 * Small device checks: whether the model string names OPPO, whether the app is in the foreground,
 * and whether the screen is on.
 */
package com.renvozo.oxygen.common.helper;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.renvozo.oxygen.OxygenApplication;

public class DeviceUtils {
    /**
     * 是否是OPPO手机
     *
     * @return 是否为 OPPO
     */
    public static boolean isOppoDevice() {
        String model = com.renvozo.library.util.device.DeviceUtil.getDeviceModel();

        // The match is case-sensitive and may appear anywhere in the model string; an empty or
        // null model gives false.
        if (!TextUtils.isEmpty(model) && model.contains("OPPO")) {
            return true;
        }

        return false;
    }

    public static boolean isAppForeground(Context context){
        return com.renvozo.library.util.device.DeviceUtil.isAppForeground(context);
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) OxygenApplication.getApplication().getSystemService(Context.POWER_SERVICE);
        // If the power service is unavailable, the screen is reported as off.
        if (pm != null) {
            return pm.isScreenOn();
        }
        return false;
    }
}
