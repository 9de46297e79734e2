package com.renvozo.webview.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where pictures saved from web pages go: the public DCIM/Camera folder.
 */
public class ImageSavePathUtils {

    public static String createSavePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, "WebImage_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
