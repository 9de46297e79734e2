/*
 * Reacts to download and package broadcasts: a finished download's id goes to
 * DownloadManagerHelper to install the APK, a click on a download notification opens the system
 * downloads screen, and when the package added or replaced is this app itself, the stored upgrade
 * download is removed from DownloadManager.
 */
package com.renvozo.oxygen.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.DownloadManagerHelper;

/**
 * 下载完成监听
 */

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE: {
                Debug.e("DownloadReceiver", "开始安装...");
                // An intent without the id extra yields -1, which is passed to installApk
                // unchanged.
                long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManagerHelper.getInstance().installApk(context, completeId);
                break;
            }
            case DownloadManager.ACTION_NOTIFICATION_CLICKED: {
                Intent it = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // FLAG_ACTIVITY_NEW_TASK is required here because a receiver's Context is not an
                // Activity.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                break;
            }
            // 本应用安装或替换后，删除升级时的下载记录
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED: {
                // Acts only when the package in the intent's data URI matches BaseApplication.getApplication().getPackageName()
                // and a stored upgrade download id exists. A stored id of 0 means there is none.
                if (intent.getData() != null && BaseApplication.getApplication().getPackageName().equals(intent.getData().getSchemeSpecificPart())
                        && AppSettings.getUpgradeDownloadId() != 0) {
                    // The stored id is read again and passed as a one-element array.
                    DownloadManagerHelper.getInstance().removeDownloads(BaseApplication.getApplication(), new long[]{AppSettings.getUpgradeDownloadId()});
                }
                break;
            }
        }
    }
}
