/*
 * Resolves and prepares storage paths for the app: public video and camera folders, cache files,
 * file paths from content URIs, and directories marked with a .nomedia file. Directory helpers
 * create what is missing and then return the path string, so callers can use the result directly.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;

import java.io.File;

/**
 * 路径相关工具类
 */
public class PathUtils {
    public static String getVideoDir() {
        // Returns DCIM/Video/ with a trailing slash, creating it if absent, so callers can append
        // a file name.
        String videoDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + "/Video/";
        if (!FileUtils.isFileExist(videoDir)) {
            FileUtils.createDir(videoDir);
        }
        return videoDir;
    }

    public static String getCacheFilePath(Context context, String fileName) {
        File cacheDir = context.getExternalCacheDir();
        // External cache is used only if it exists and is writable; otherwise internal cache is
        // used. No file is created, only its path.
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()) {
            //如果SD卡不存在或无法使用，则使用内部存储卡
            cacheDir = context.getCacheDir();
        }
        File cacheFile = new File(cacheDir, fileName);
        return cacheFile.getAbsolutePath();
    }

    /*
     * 根据URI获取图片的路径
    */
    public static String getPathFromUri(Uri uri, ContentResolver resolver) {
        // Stays "" when the query returns no cursor, no rows, or no DATA column.
        String path = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = resolver.query(uri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst() && column_index >= 0) {
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * 外部存储已挂载时确保目录存在：不存在就新建，然后在目录中加入nomedia文件
     *
     * @param mountpoint 挂载点
     * @return 传入的路径
     */
    public static String ensureDirectory(String mountpoint) {
        // Nothing is created unless external storage is mounted; the input path is returned in
        // every case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File directoryFile = new File(mountpoint);
            if (directoryFile.exists()) {
                // The .nomedia file keeps the media scanner from indexing this directory's files.
                createNoMediaFile(mountpoint);
            } else if (directoryFile.mkdirs()) {
                createNoMediaFile(mountpoint);
            } else {
                Debug.logError("PathUtils", "Can't create new dir " + mountpoint);
            }

        }
        return mountpoint;
    }


    /**
     * 获取相机下的路径
     *
     * @return camera dir
     */
    public static String getCameraDir() {
        // Folder named "相机" directly under external storage root, created if absent.
        String photoDir = Environment.getExternalStorageDirectory().getPath() + "/相机/";
        if (!FileUtils.isFileExist(photoDir)) {
            FileUtils.createDir(photoDir);
        }
        return photoDir;
    }


    private static void createNoMediaFile(String mountpoint) {
        try {
            String nomediafilestring = mountpoint + "/.nomedia";
            File noMediaFile = new File(nomediafilestring);
            // An existing .nomedia file is left as is; failures are only printed.
            if (!noMediaFile.exists()) {
                if (noMediaFile.createNewFile()) {
                    Debug.logDebug("PathUtils", "createNoMediaFile: Create a nomedia file in " + mountpoint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
