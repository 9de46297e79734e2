/*
 * Runs the update check for the settings screen. checkUpdate first filters on network type, a
 * check already in flight and an upgrade download in progress, then shows loading and asks
 * UpdateController. The controller answers through onUpdateResult, which clears the in-flight flag
 * and either shows a toast or hands the view a dialog with a runnable that starts the update.
 */
package com.renvozo.oxygen.setting.presenter;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.helper.UpdateDialogs;
import com.renvozo.oxygen.framework.common.api.net.NetworkUtils;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.DownloadManagerHelper;
import com.renvozo.oxygen.framework.common.util.PackageVersionUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.oxygen.setting.bean.UpdateData;
import com.renvozo.oxygen.setting.contract.UpdateContract;
import com.renvozo.oxygen.setting.util.UpdateController;

public class UpdatePresenterImpl extends UpdateContract.UpdatePresenter implements UpdateController.UpdateCallback {

    private static final String TAG = "";

    private UpdateController updateChecker;
    /**
     * True from the moment checkUpdate starts a check until onUpdateResult runs with a view
     * attached.
     */
    private boolean downloading = false;

    public UpdatePresenterImpl() {
        updateChecker = new UpdateController();
        // Registering this object is what routes the controller's result back into onUpdateResult.
        updateChecker.setUpdateCallback(this);
    }

    @Override
    public void onUpdateResult(final UpdateData updateData) {
        if (!isViewAttached()) {
            return;
        }

        downloading = false;

        getView().hideLoading();
        // A null result shows the network error toast. An update that is not newer shows the
        // latest-version toast.
        if (updateData == null) {
            ToastUtils.showToast(getView(), ResourceUtils.getString(R.string.common_network_error_tip));
            return;
        }

        if (!PackageVersionUtils.isVersionNewer(updateData.version)) {
            ToastUtils.showToast(getView(), ResourceUtils.getString(R.string.setting_version_latest));
            return;
        }

        // An update with no content or no URL is dropped without any message.
        if (TextUtils.isEmpty(updateData.getContent()) || TextUtils.isEmpty(updateData.url)) {
            return;
        }

        // The runnable runs only if the user confirms the dialog. It starts the update for this
        // data and reports the confirmation with the update id.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UpdateDialogs.startUpdateFor(getView(), updateData);
                PushStatistics.reportUpdatePopupYes("", String.valueOf(updateData.id));
            }
        };
        getView().showUpdateDialog(updateData, runnable);
    }

    @Override
    public void checkUpdate() {
        int networkType = NetworkUtils.getNetworkType(OxygenApplication.getApplication());
        // Any network type other than 1 stops the check with the network error toast.
        if (networkType != 1) {
            Debug.e(TAG, "startSysUpdate network invalid.");
            ToastUtils.showToast(getView(), OxygenApplication.getApplication().getResources().getString(R.string.common_network_error_tip));
            return;
        }

        if (downloading) {
            ToastUtils.showToast(getView(), OxygenApplication.getApplication().getResources().getString(R.string.setting_check_and_update_in_bg));
            return;
        }

        // Checks the download id stored in AppSettings, so an upgrade download still running
        // blocks a new check.
        if (DownloadManagerHelper.getInstance().isDownloading(AppSettings.getUpgradeDownloadId())) {
            ToastUtils.showToast(getView(), ResourceUtils.getString(R.string.setting_upgrade_downloading));
            return;
        }

        downloading = true;
        UpdateContract.UpdateView updateView = getView();
        if (updateView != null) {
            updateView.showLoading();
        }

        // The flag is set before the request, so taps during the check hit the in-background toast
        // above.
        updateChecker.checkUpdate(true);
    }
}
