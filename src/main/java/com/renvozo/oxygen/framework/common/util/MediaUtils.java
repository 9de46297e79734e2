/*
 * Registers saved images with the Android media store and media scanner, and checks free space on
 * storage. refreshMedia is the entry point: it inserts a MediaStore row, then sends a scan
 * broadcast. When called on the main thread it moves both steps to a pooled background task.
 * Failures are logged and swallowed, so callers see null or false rather than exceptions.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import java.io.File;

/**
 * 媒体工具类
 */
@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class MediaUtils {
    private static final String TAG = "p";

    /**
     * 将图片插入媒体库并通知系统图片更新，主线程调用时放到线程池中执行
     *
     * @param path 图片地址
     */
    public static void refreshMedia(final String path) {
        // On the main thread the provider insert and broadcast run in a pooled task so that disk
        // and provider work stays off the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskPools.pickPool().getExecutorService()
                    .execute(new SimplePriorityTask("FlushPhoto") {
                        @Override
                        public void execute() {
                            insertImageToMediaStore(path, BaseApplication.getApplication());
                            sendScanBroadcast(path, BaseApplication.getApplication());
                        }
                    });
        } else {
            // Off the main thread both steps run synchronously on the caller's thread, in the same
            // order.
            insertImageToMediaStore(path, BaseApplication.getApplication());
            sendScanBroadcast(path, BaseApplication.getApplication());
        }
    }


    public static void sendScanBroadcast(String path, Context context) {
        try {
            Uri uri = Uri.parse("file://" + path);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * 计算目录所在存储上的剩余空间是否大于指定大小，目录不存在时先创建
     *
     * @param path        目录
     * @param thresholdMb 需要的剩余空间，单位MB
     * @return 目录无法创建或剩余空间不足时返回false
     */
    public static boolean hasEnoughSpace(String path, int thresholdMb) {
        // A missing directory is created first; if that fails the check returns false without
        // querying storage.
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        // Stays -1 when StatFs throws, so the final comparison returns false for any non-negative
        // threshold.
        long freeSpace = -1;
        try {
            StatFs statFs = new StatFs(dir.getPath());
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            long availableBytes = availableBlocks * blockSize;
            freeSpace = availableBytes / 1024;
            Debug.logInfo(TAG, "block大小:" + blockSize + ",block数目:" + blocks + ",总大小:" + (blocks * blockSize / 1024)
                    + "KB");
            Debug.logInfo(TAG, "可用的block数目：:" + availableBlocks + ",剩余空间:" + availableBytes / 1024 + "KB");
        } catch (Exception e) {
            Debug.logInfo(TAG, "SD卡不可用");
            Debug.logThrowable(e);
        }

        // Both sides are in KB: 2,000,000 free blocks of 4096 bytes give 8,000,000 KB, which
        // exceeds 100 MB as 102,400 KB, so the result is true.
        return freeSpace > thresholdMb * 1024;
    }

    public static Uri insertImageToMediaStore(String mImagePath, Context context) {
        // Title is the text after the last '/'; a path without '/' uses the whole string.
        String title = mImagePath.substring(mImagePath.lastIndexOf("/") + 1);

        Uri imageUri = null;
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(MediaStore.Images.Media.TITLE, title);
            newValues.put(MediaStore.Images.Media.DISPLAY_NAME, title);
            newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            newValues.put(MediaStore.Images.Media.DATA, mImagePath);
            newValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            ContentResolver cr = context.getContentResolver();
            if (cr == null) return null;

            // The client is acquired only to confirm that the media provider is reachable, then
            // released at once; null returns null before inserting.
            ContentProviderClient cpc = cr.acquireContentProviderClient(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (cpc == null) return null;

            cpc.release();
            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);

        } catch (Exception e) {
            Debug.printStackTrace(e);
        }

        // Null when the provider is unavailable or the insert threw.
        return imageUri;
    }

    // Missing files are skipped; no scan callback is registered.
    public static void scanFile(String path) {
        if (FileUtils.isFileExist(path)) {
            MediaScannerConnection.scanFile(BaseApplication.getApplication(), new String[]{path}, null, null);
        }
    }
}
