package com.renvozo.mtpermission.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Reads the AppOps mode of the op that stands behind a permission.
 */
public class AppOpsChecker {

    /**
     * Permissions whose op in MODE_DEFAULT counts as granted.
     */
    public static final String[] sDefaultAllowedAppOps = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    private final AppOpsManager appOpsManager;

    public AppOpsChecker(Context context) {
        appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * MODE_ALLOWED for a permission that has no op; MODE_ERRORED when the op cannot be read.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public int checkOpNoThrow(String permission, String packageName) {
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        try {
            return appOpsManager.checkOpNoThrow(op, Process.myUid(), packageName);
        } catch (RuntimeException e) {
            return AppOpsManager.MODE_ERRORED;
        }
    }
}
