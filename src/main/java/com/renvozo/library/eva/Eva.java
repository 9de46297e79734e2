package com.renvozo.library.eva;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the build's packaging values (channel, beta flag) from the application's meta-data in
 * the manifest.
 */
public class Eva {

    private Eva() {
    }

    public static EvaConfig getConfig(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no values: the defaults apply
        }
        return new EvaConfig(metaData != null ? metaData : new Bundle());
    }
}
