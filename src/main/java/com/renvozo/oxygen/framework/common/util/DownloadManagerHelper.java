/*
 * Downloads the upgrade APK through the system DownloadManager, using the application context
 * except in the install and remove calls, which take the caller's context. enqueueApkDownload
 * records the id and URL in AppSettings, and installApk later opens the installer only for that
 * recorded id once the system reports success. queryStatus serves both isDownloading and
 * installApk and reports -1 when the download has no row.
 */
package com.renvozo.oxygen.framework.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;

/**
 * 用系统 DownloadManager 下载升级安装包；下载id记在 AppSettings，下载完成后打开安装
 */
public class DownloadManagerHelper {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final DownloadManagerHelper INSTANCE = new DownloadManagerHelper();

    public static DownloadManagerHelper getInstance() {
        return INSTANCE;
    }

    private static DownloadManager getManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * @return 下载id，失败时为 -1
     */
    public long enqueueApkDownload(String url, String title, String description) {
        Context context = BaseApplication.getApplication();
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(title)
                    .setDescription(description)
                    .setMimeType(APK_MIME_TYPE)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long id = getManager(context).enqueue(request);
            AppSettings.setUpgradeDownloadId(id);
            AppSettings.setUpgradeDownloadUrl(url);
            return id;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public boolean isDownloading(long id) {
        int status = queryStatus(BaseApplication.getApplication(), id);
        // Failed, successful and unknown (-1) all count as not downloading.
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED;
    }

    /**
     * 升级包下载成功后打开安装；其他下载不处理
     */
    public void installApk(Context context, long id) {
        // Ids of other downloads, and a recorded download that failed or is still running, are
        // ignored.
        if (id != AppSettings.getUpgradeDownloadId()
                || queryStatus(context, id) != DownloadManager.STATUS_SUCCESSFUL) {
            return;
        }
        Uri uri = getManager(context).getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // NEW_TASK lets a context that is not an Activity start the installer, and the read grant
        // lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void removeDownloads(Context context, long[] ids) {
        getManager(context).remove(ids);
    }

    private static int queryStatus(Context context, long id) {
        Cursor cursor = getManager(context).query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst()
                    ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }
}
