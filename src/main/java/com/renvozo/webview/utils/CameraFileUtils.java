/*
 * Builds time-stamped paths in the public Pictures or Movies folder for camera output and turns
 * files into content URIs through the FileProvider whose authority the web view gives.
 */
package com.renvozo.webview.utils;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.renvozo.webview.core.CommonWebView;

import java.io.File;

/**
 * Output files for the system camera started from a page, shared with it through the FileProvider.
 */
public class CameraFileUtils {

    public static String createImagePath() {
        return createPath(Environment.DIRECTORY_PICTURES, ".jpg");
    }

    public static String createVideoPath() {
        return createPath(Environment.DIRECTORY_MOVIES, ".mp4");
    }

    private static String createPath(String type, String suffix) {
        File dir = Environment.getExternalStoragePublicDirectory(type);
        // The result of mkdirs is ignored, and only the path is made, not the file.
        dir.mkdirs();
        // Names use milliseconds, so two calls within the same millisecond return the same path.
        return new File(dir, "WebCamera_" + System.currentTimeMillis() + suffix).getAbsolutePath();
    }

    public static Uri getUriForFile(CommonWebView webView, File file) {
        // FileProvider throws IllegalArgumentException when no provider with this authority covers
        // the file.
        return FileProvider.getUriForFile(webView.getContext(), webView.getFileProviderAuthority(), file);
    }
}
