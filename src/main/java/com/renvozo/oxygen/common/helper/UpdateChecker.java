/*
 * Compares the installed version code with the one saved in preferences to tell a first run, an
 * upgrade or an unchanged install, and repairs saved settings on upgrade. checkForUpdate is the
 * entry point. The private helpers read and write two keys in one preference file.
 */
package com.renvozo.oxygen.common.helper;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.selfie.util.FilterSpManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;

/**
 * APP重新覆盖安装后的本地数据维护
 */
public class UpdateChecker {


    /**
     * 检查更新
     *
     * @param isRecord 是否记录升级应用
     */
    public static int checkForUpdate(Context context, boolean isRecord) {
        // Returns 1 on first run, 2 after an upgrade, and 0 when the version is unchanged or the
        // lookup throws. On first run with isRecord false nothing is saved, so later calls keep
        // returning 1. Example: stored 2100 and installed 2200 runs the fixes for 2100, stores
        // 2200 and returns 2.
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int newVersionCode;

            if (UpdateChecker.isFirstRun()) {
                if (isRecord) {
                    UpdateChecker.setFirstRunFlag(false);
                    newVersionCode = versionCode;
                    storeVersionCode(newVersionCode);
                }
                return 1;
            } else if (getStoredVersionCode() < versionCode) {
                applyUpgradeFixes(getStoredVersionCode());
                newVersionCode = versionCode;
                storeVersionCode(newVersionCode);
                return 2;
            }
        } catch (Exception e) {
            Debug.w(e);
        }
        return 0;
    }

    /**
     * 对版本更新作出存储的数据修复
     *
     * @param versionCode 旧版本号
     */
    private static void applyUpgradeFixes(int versionCode) {

        // The fixes run only when upgrading from a version below 2195; they reset the saved suit,
        // filter and atmosphere values.
        if (versionCode < 2195) {
            OxygenSuitSpHelper.saveSuitId("001", true);
            FilterSpManager.setAppliedFilterId("0");
            OxygenSuitSpHelper.clearAtmosphereData("0");
        }

    }

    /**
     * 是否第一次运行
     */
    private static void setFirstRunFlag(boolean isFirstRun) {
        ConfigReader.putBoolean("SP_OxygenUpdateTool", "KEY_IS_FIST_RUN", false);
    }

    /**
     * 是否第一次运行
     */
    private static boolean isFirstRun() {
        return ConfigReader.getBoolean("SP_OxygenUpdateTool", "KEY_IS_FIST_RUN", true);
    }

    /**
     * 缓存中的版本号,默认为0
     */
    private static int getStoredVersionCode() {
        return ConfigReader.getInt("SP_OxygenUpdateTool", "KEY_VERSION_CODE", 0);
    }

    /**
     * 存储当前版本号
     *
     * @param versionCode 当前版本号
     */
    private static void storeVersionCode(int versionCode) {
        ConfigReader.putInt("SP_OxygenUpdateTool", "KEY_VERSION_CODE", versionCode);
    }

}
