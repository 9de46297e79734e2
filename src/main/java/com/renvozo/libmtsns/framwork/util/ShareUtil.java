package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renvozo.libmtsns.MTSNSFileProvider;

import java.io.File;

public class ShareUtil {

    /**
     * 1 when the package is installed, 0 when it is not.
     */
    public static int checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Puts the file as EXTRA_STREAM through the FileProvider, readable by the receiving app.
     */
    public static void attachFile(Context context, Intent intent, File file) {
        intent.putExtra(Intent.EXTRA_STREAM, MTSNSFileProvider.getFileUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
