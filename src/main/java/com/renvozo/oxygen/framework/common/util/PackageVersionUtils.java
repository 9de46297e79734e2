/*
 * Reads this app's version code and name from PackageManager and decides whether a dotted server
 * version string is newer than the installed version name.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

public class PackageVersionUtils {

    /**
     * Zero when package info cannot be read.
     */
    public static int getVersionCode(){
        PackageInfo pi = getPackageInfo2(BaseApplication.getApplication().getPackageName());
        if (pi == null) {
            return 0;
        }
        return pi.versionCode;
    }

    /**
     * Each string is split into three integers. A string that is not exactly three parts stays
     * 0.0.0; if a part fails to parse, the parts before it keep their values and the rest stay 0.
     * For example, server "2.1" becomes 0.0.0 and is never newer.
     */
    public static boolean isVersionNewer(String serverVersion){
        int[] serverVersionNum = {0, 0, 0};
        if (!TextUtils.isEmpty(serverVersion)) {
            try {
                String[] serverVersions = serverVersion.split("\\.");
                if (serverVersions.length == 3) {
                    serverVersionNum[0] = Integer.valueOf(serverVersions[0]);
                    serverVersionNum[1] = Integer.valueOf(serverVersions[1]);
                    serverVersionNum[2] = Integer.valueOf(serverVersions[2]);
                }
            } catch (Exception e) {
                Debug.e(e);
            }
        }

        int[] versionNum = {0, 0, 0};
        // Uses AppEnvironment's cached name, which may trigger a full package and config reload.
        String version = AppEnvironment.getInstance().getVersionName();
        if (version != null) {
            try {
                String[] versions = version.split("\\.");
                if (versions.length == 3) {
                    versionNum[0] = Integer.valueOf(versions[0]);
                    versionNum[1] = Integer.valueOf(versions[1]);
                    versionNum[2] = Integer.valueOf(versions[2]);
                }
            } catch (Exception e) {
                Debug.e(e);
            }
        }

        // Compares major, then minor, then patch as numbers, not text: server "1.10.0" against app
        // "1.9.3" is newer because 10 > 9. Equal versions give false.
        if (serverVersionNum[0] > versionNum[0]
                || (serverVersionNum[0] == versionNum[0] && serverVersionNum[1] > versionNum[1])
                || (serverVersionNum[0] == versionNum[0] && serverVersionNum[1] == versionNum[1]
                && serverVersionNum[2] > versionNum[2])) {
            return true;
        }

        return false;
    }

    /**
     * Null when the package is not installed; flags 0 request no extra details.
     */
    public static PackageInfo getPackageInfo2(String packageName) {
        PackageInfo pi = null;
        try {
            pi = BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return pi;
    }

    public static String getVersionName(){
        PackageInfo pi = getPackageInfo2(BaseApplication.getApplication().getPackageName());
        if (pi == null) {
            return null;
        }
        return pi.versionName;
    }
}
