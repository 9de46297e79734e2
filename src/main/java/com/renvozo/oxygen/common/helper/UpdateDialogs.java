/*
 * Builds the update prompt and starts an update. createUpdateDialog only creates the dialog and
 * wires its buttons to the given runnables; the caller shows it. startUpdate and startUpdateFor
 * send Google-channel builds to this app's Play Store page. Otherwise they queue an APK download
 * through DownloadManagerHelper and toast only when the download was accepted.
 */
package com.renvozo.oxygen.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.api.net.NetworkUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.DownloadManagerHelper;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.setting.bean.UpdateData;
import com.renvozo.oxygen.widget.dialog.UpgradeDialog;

/**
 * Utility class for creating update dialogs and start updating.
 */

public class UpdateDialogs {

    /**
     * Either runnable may be null, in which case its button runs nothing.
     */
    public static CommonDialog createUpdateDialog(Context context, String desc,
                                                  final Runnable updateNow, final Runnable updateLater) {
        return new UpgradeDialog.UpgradeDialogBuilder(context)
                .setTitle(R.string.common_update_dialog_tile)
                .setMessage(desc)
                .setLayoutRes(R.layout.update_dialog_alert)
                .setPositiveButton(R.string.common_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (updateNow != null) {
                            updateNow.run();
                        }
                    }
                })
                .setNegativeButton(R.string.common_update_later, new CommonDialog.NegativeListener() {
                    @Override
                    public void onAction() {
                        if (updateLater != null) {
                            updateLater.run();
                        }
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .create();
    }

    public static void startUpdate(Activity activity) {
        // On the Google channel, the app's own store page opens; otherwise a fixed APK address is
        // queued for download.
        if (AppEnvironment.isGoogleChannel()) {
            MarketUtils.openGooglePlay(BaseApplication.getApplication(), BaseApplication.getApplication().getPackageName());
        } else {
            // A return of -1 means the download was not queued, so no toast is shown.
            if (DownloadManagerHelper.getInstance().enqueueApkDownload(
                    "https://downloads.example/Marvel/o2_brandlinkpc.apk",
                    ResourceUtils.getString(R.string.main_app_name),
                    "") != -1) {
                ToastUtils.showToast(activity, ResourceUtils.getString(R.string.setting_update_start_downloading));
            }
        }
    }

    public static void startUpdateFor(Object obj, UpdateData data) {
        // Without a network, only an error toast is shown and nothing else happens.
        if (!NetworkUtils.isNetworkAvailable(OxygenApplication.getApplication())) {
            ToastUtils.showToast(obj, ResourceUtils.getString(R.string.common_network_error_tip));
            return;
        }

        // A null data or empty url stops here silently. On the Google channel the url only gates
        // this step, and the store page opens instead.
        if (data != null && !TextUtils.isEmpty(data.url)) {
            if (AppEnvironment.isGoogleChannel()) {
                MarketUtils.openGooglePlay(BaseApplication.getApplication(), BaseApplication.getApplication().getPackageName());
            } else {
                if (DownloadManagerHelper.getInstance().enqueueApkDownload(
                        data.url,
                        ResourceUtils.getString(R.string.main_app_name),
                        "") != -1) {
                    ToastUtils.showToast(obj, ResourceUtils.getString(R.string.setting_update_start_downloading));
                }
            }
        }
    }
}
