/*
 * Coordinates downloads of suits, atmosphere items and blur effects through one DownloadDispatcher
 * group keyed "KEY_DOWNLOAD_MATERIAL", and shows the upgrade, no-Wi-Fi and no-network dialogs.
 * Every download method goes through getDownloadManager, which attaches a listener once. That
 * listener copies each success, failure or wait state into the matching selfie and album list
 * entries and writes it to the database, where suits are only written when they reach state 1.
 * Each download passes a DownloadVerifier that unzips the archive; the suit verifier also marks
 * matching suits downloaded and may start the suit's defocus blur. The Wi-Fi batch methods queue
 * only available, not yet downloaded items flagged for automatic download, which for suits means
 * download type 2.
 */
package com.renvozo.oxygen.selfie.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadDispatcher;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadGroup;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.download.DownloadVerifier;
import com.renvozo.oxygen.common.helper.UpdateDialogs;
import com.renvozo.oxygen.common.helper.ZipUtils;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.analytics.BeautyStatistics;
import com.renvozo.oxygen.framework.selfie.data.NativeOxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.BlurModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MaterialDownLoadCenter {
    /**
     * Created lazily by getInstance.
     */
    private static MaterialDownLoadCenter instance;
    /**
     * Static per-screen task slots, independent of the singleton instance and accessed only
     * through setItemForActivity and getItemForActivity.
     */
    private static DownloadTask selfieItem;
    private static DownloadTask albumItem;
    private DownloadDispatcher downloadManagerHub;
    /**
     * Makes getDownloadManager attach the persisting listener to the group only once for this
     * instance.
     */
    private boolean listenerRegistered = false;
    /**
     * Told on the main thread when a finished blur download turns selfie suits into downloaded
     * ones.
     */
    private SuitDownloadListener suitDownloadListener;
    /**
     * The last dialog of each kind is kept, so that a repeat show call can dismiss a still-showing
     * one before building a new one.
     */
    private Dialog upgradeDialog;
    private Dialog noWifiDialog;
    private Dialog noNetDialog;

    private MaterialDownLoadCenter() {
        this.downloadManagerHub = DownloadDispatcher.getInstance();
    }

    /**
     * Creates the single instance on the first call. The class lock keeps two threads that both
     * see null from each constructing one.
     */
    public static MaterialDownLoadCenter getInstance() {
        if (instance == null) {
            synchronized (MaterialDownLoadCenter.class) {
                if (instance == null) {
                    instance = new MaterialDownLoadCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when nothing has been stored for that screen.
     */
    public static DownloadTask getItemForActivity(ActivityEnum activityEnum) {
        switch (activityEnum) {
            case ALBUM:
                return albumItem;
            case SELFIE:
                return selfieItem;
        }
        return null;
    }

    /**
     * Passing a null item clears that screen's slot.
     */
    public static void setItemForActivity(DownloadTask item, ActivityEnum activity) {
        switch (activity) {
            case ALBUM:
                albumItem = item;
                break;
            case SELFIE:
                selfieItem = item;
                break;
        }
    }

    /**
     * Serves as the verify step for suit downloads and returns false for any task that is not a
     * suit. The archive is unzipped and its file removed before any in-memory state changes. If
     * the unzip fails, no suit entry is touched and false goes back to the download group.
     */
    public static boolean applyDownloadedSuit(DownloadTask task) {
        if (!(task instanceof OxygenSuitBean)) {
            return false;
        }
        OxygenSuitBean oxygenSuitBean = (OxygenSuitBean) task;
        boolean unzip = MaterialDownLoadCenter.getInstance().prepareAndUnzip(oxygenSuitBean.getAbsoluteSavePath(), oxygenSuitBean.getUnzipPath());
        FileUtils.deleteFile(oxygenSuitBean.getAbsoluteSavePath());
        if (unzip) {
            OxygenSuitBean selfieRef = null;
            // The downloaded task need not be the same object as the list entries, so the entry
            // with the same id is looked up in each of the selfie and album lists. Only the first
            // match in each list is updated.
            List<OxygenSuitBean> selfieDsList = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
            if (selfieDsList != null) {
                for (OxygenSuitBean item : selfieDsList) {
                    if (item.getId().equals(oxygenSuitBean.getId())) {
                        selfieRef = item;
                        OxygenSuitModelProxy.getInstance().loadSuitSubItem(selfieRef, OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
                        // setDownloaded runs after the sub-items are loaded; its boolean result is
                        // not used here.
                        selfieRef.setDownloaded();
                        break;
                    }
                }
            }

            OxygenSuitBean albumRef = null;
            List<OxygenSuitBean> albumDsList = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM);
            if (albumDsList != null) {
                for (OxygenSuitBean item : albumDsList) {
                    if (item.getId().equals(oxygenSuitBean.getId())) {
                        albumRef = item;
                        OxygenSuitModelProxy.getInstance().loadSuitSubItem(albumRef, OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM);
                        albumRef.setDownloaded();
                        break;
                    }
                }
            }

            // A suit with a defocus item depends on the blur with the same id, so the blur
            // download is chained here.
            NativeOxygenSuitBean nativeOxygenSuitBean = oxygenSuitBean.getNativeOxygenSuitBean();
            if (nativeOxygenSuitBean != null) {
                OxygenSuitItemBean defocus = nativeOxygenSuitBean.getDefocus();
                List<BlurBean> blurBeanList = BlurModel.getInstance().getBlurBeans();
                if (defocus != null) {
                    // Set only when the suit's defocus blur is available and its download was requested
                    boolean hasBlur = false;
                    // Only the first blur with a matching id is examined. If that blur exists but
                    // is unavailable, the loop still stops and hasBlur stays false.
                    if (blurBeanList != null) {
                        for (BlurBean blur : blurBeanList) {
                            if (blur.getID().equals(defocus.getId())) {
                                if (blur.isAvailable()) {
                                    MaterialDownLoadCenter.getInstance().downloadBlur(blur);
                                    hasBlur = true;
                                }
                                break;
                            }
                        }
                    }
                    // When no usable blur was found, both suit copies are forced to state 1 right
                    // away. When a blur download was requested instead, the suits keep the state
                    // setDownloaded gave them, and the BlurBean branch of persistDownloadState
                    // rescans selfie suits once the blur reaches state 1.
                    if (!hasBlur) {
                        if (selfieRef != null) {
                            selfieRef.forceDownloadState(1);
                        }
                        if (albumRef != null) {
                            albumRef.forceDownloadState(1);
                        }
                    }
                }
            }
        }
        // The unzip result doubles as the verification result, so a failed unzip counts as a
        // failed download.
        return unzip;
    }

    /**
     * Creates the destination directory if needed. A mkdirs failure or an exception leaves
     * isMkdirSucc false, so the unzip is skipped. Example: the directory already exists, so
     * isMkdirSucc is true and the result equals ZipUtils.unzip.
     */
    private boolean prepareAndUnzip(String src, String dest) {
        boolean isMkdirSucc = false;
        File destDirectory = new File(dest);
        try {
            if (!destDirectory.exists()) {
                isMkdirSucc = destDirectory.mkdirs();
            } else {
                isMkdirSucc = true;
            }
        } catch (Exception e) {
        }
        // Short-circuit evaluation means ZipUtils.unzip is not called when the directory could not
        // be made.
        boolean unzip = isMkdirSucc && ZipUtils.unzip(src, dest);
        // The source archive is deleted whether the unzip succeeded, failed or was skipped.
        FileUtils.deleteFile(src);
        return unzip;
    }

    /**
     * Called from the group listener on success, failure and wait. It mirrors the task's download
     * state into matching in-memory entries and the database, with a separate branch for each
     * material type.
     */
    private void persistDownloadState(final DownloadTask task) {
        if (task instanceof OxygenSuitBean) {
            final OxygenSuitBean suit = (OxygenSuitBean) task;
            List<OxygenSuitBean> selfieDs = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
            if (selfieDs != null) {
                for (OxygenSuitBean d : selfieDs) {
                    if (d.getId().equals(suit.getId())) {
                        // The list entry takes the task's state whatever that state is, so
                        // failures and waits also reach the UI copies.
                        d.forceDownloadState(suit.getCommonDownloadState());
                        break;
                    }
                }
            }
            List<OxygenSuitBean> albumDs = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM);
            if (albumDs != null) {
                for (OxygenSuitBean d : albumDs) {
                    if (d.getId().equals(suit.getId())) {
                        d.forceDownloadState(suit.getCommonDownloadState());
                        break;
                    }
                }
            }
            // Suits are written to the database only in state 1; every other state changes memory
            // alone.
            if (suit.getCommonDownloadState() != 1) {
                return;
            }
            // The database write runs on the task pool, off the calling thread.
            TaskPools.pickPool().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    DBHelper.insertOrUpdateOxygenSuit(suit);
                }
            });
        } else if (task instanceof AtmosphereSuitItemBean) {
            final AtmosphereSuitItemBean atmos =  (AtmosphereSuitItemBean) task;
            // Atmosphere items sit inside each package's subNodes. The inner break plus the
            // hasSelfieRef check stop both loops, so only the first match in the list is updated.
            List<AtmospherePackageBean> selfieDs = AtmosphereModelProxy.getInstance().getDataSource(AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
            boolean hasSelfieRef = false;
            if (selfieDs != null) {
                for (AtmospherePackageBean packet : selfieDs) {
                    for (FoldListView.SubNode node : packet.subNodes) {
                        if (!(node instanceof AtmosphereSuitItemBean)) {
                            continue;
                        }
                        AtmosphereSuitItemBean temp = (AtmosphereSuitItemBean) node;
                        if (temp.getId().equals(atmos.getId())) {
                            hasSelfieRef = true;
                            temp.setDownloadState(atmos.getCommonDownloadState());
                            break;
                        }
                    }
                    if (hasSelfieRef) {
                        break;
                    }
                }
            }
            boolean hasAlbumRef = false;
            // Same nested search as the selfie list, applied to the album copies.
            List<AtmospherePackageBean> albumDs = AtmosphereModelProxy.getInstance().getDataSource(AtmosphereModelProxy.TypeEnum.TYPE_ALBUM);
            if (albumDs != null) {
                for (AtmospherePackageBean packet : albumDs) {
                    for (FoldListView.SubNode node : packet.subNodes) {
                        if (!(node instanceof AtmosphereSuitItemBean)) {
                            continue;
                        }
                        AtmosphereSuitItemBean temp = (AtmosphereSuitItemBean) node;
                        if (temp.getId().equals(atmos.getId())) {
                            hasAlbumRef = true;
                            temp.setDownloadState(atmos.getCommonDownloadState());
                            break;
                        }
                    }
                    if (hasAlbumRef) {
                        break;
                    }
                }
            }
            // Atmosphere items are written to the database in every state, unlike suits.
            TaskPools.pickPool().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    DBHelper.insertOrUpdateAtmosphereItem(atmos);
                }
            });
        } else if (task instanceof BlurBean) {
            final BlurBean blur =  (BlurBean) task;
            // For blurs, both the database write and the rescan of suits run on the pool thread.
            TaskPools.pickPool().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    DBHelper.insertOrUpdateBlur(blur);
                    // A finished blur may complete selfie suits that were waiting on it. Suits
                    // whose setDownloaded returns true are written to the database, reported to
                    // statistics and collected. Only the selfie list is scanned here.
                    if (blur.getCommonDownloadState() == 1) {
                        List<OxygenSuitBean> selfieDataList = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
                        final List<OxygenSuitBean> needUpdate = new ArrayList<>();
                        if (selfieDataList != null) {
                            for (OxygenSuitBean suit : selfieDataList) {
                                if (suit.setDownloaded()) {
                                    needUpdate.add(suit);
                                    DBHelper.insertOrUpdateOxygenSuit(suit);
                                    updateAutoDownloadFlag(suit);
                                }
                            }
                        }
                        // Delivery is posted to the main thread, and the field is read again at
                        // run time, so a listener cleared in between is skipped.
                        if (needUpdate.size() != 0 && suitDownloadListener != null) {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    SuitDownloadListener currentListener = suitDownloadListener;
                                    if (currentListener != null) {
                                        currentListener.onSuitsDownloaded(needUpdate);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports a completed download to BeautyStatistics, and does nothing unless the task is in
     * state 1. The boolean sent is whether download type equals 2 for suits, and the item's
     * auto-download flag for atmospheres and blurs.
     */
    private void updateAutoDownloadFlag(DownloadTask downloadTask) {
        if (downloadTask.getCommonDownloadState() != 1) {
            return;
        }
        if (downloadTask instanceof OxygenSuitBean) {
            OxygenSuitBean bean = (OxygenSuitBean) downloadTask;
            BeautyStatistics.reportSuitMaterialDownload(bean.getDownloadType() == 2, bean.getId());
        } else if (downloadTask instanceof AtmosphereSuitItemBean) {
            AtmosphereSuitItemBean bean = (AtmosphereSuitItemBean) downloadTask;
            BeautyStatistics.reportAtmosphereMaterialDownload(bean.getIsAutoDownload(), bean.getId());
        } else if (downloadTask instanceof BlurBean) {
            BlurBean bean = (BlurBean) downloadTask;
            BeautyStatistics.reportVirtualMaterialDownload(bean.getIsAutoDownload(), bean.getID());
        }
    }

    /**
     * Does nothing for a finishing or destroyed activity. Otherwise it replaces any upgrade dialog
     * that is still showing.
     */
    public void showUpgradeDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (this.upgradeDialog != null && this.upgradeDialog.isShowing()) {
            this.upgradeDialog.dismiss();
        }
        // The toast goes through this weak reference and is skipped if the activity has already
        // been collected.
        final WeakReference<Activity> activityRef = new WeakReference(activity);
        this.upgradeDialog = new CommonDialog.Builder(activity).setMessage((int) R.string.selfie_download_need_upgrade).setPositiveButton((int) R.string.selfie_download_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateDialogs.startUpdate(activity);
                Activity ac = (Activity) activityRef.get();
                if (ac != null) {
                    ToastUtils.showToast(ac, (int) R.string.setting_update_start_downloading);
                }
                BeautyStatistics.reportLowVersionPopupClick(true);
            }
        }).setNegativeButton((int) R.string.cancel_join_qq_group, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling the upgrade prompt refreshes the suit once if SelfieLaunchHelper
                // flagged it unavailable. The flag is then cleared, so a later cancel does
                // nothing.
                if (SelfieLaunchHelper.suitUnavailable) {
                    SelfieLaunchHelper.refreshSuit();
                    SelfieLaunchHelper.suitUnavailable = false;
                }
                BeautyStatistics.reportLowVersionPopupClick(false);
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true).create();
        this.upgradeDialog.show();
    }

    /**
     * onConfirm runs only from the positive button. Dismissing with back or an outside touch runs
     * nothing and reports nothing, because the click listeners are attached only to the buttons.
     */
    public void showNoWifiDialog(Activity activity, final Runnable onConfirm) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (this.noWifiDialog != null && this.noWifiDialog.isShowing()) {
            this.noWifiDialog.dismiss();
        }
        this.noWifiDialog = new CommonDialog.Builder(activity).setMessage((int) R.string.selfie_download_no_wifi).setPositiveButton((int) R.string.selfie_go_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirm != null) {
                    onConfirm.run();
                }
                BeautyStatistics.reportNonWifiPopupClick(true);
            }
        }).setNegativeButton((int) R.string.cancel_join_qq_group, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BeautyStatistics.reportNonWifiPopupClick(false);
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true).create();
        this.noWifiDialog.show();
    }

    /**
     * Queues the item only from state 0; any other state returns without downloading.
     */
    public void downloadAtmosphereItem(final AtmosphereSuitItemBean item) {
        if (item.getCommonDownloadState() != 0) {
            return;
        }
        getDownloadManager().download(true, true, item, new DownloadVerifier() {
            @Override
            public boolean verify(DownloadTask task) {
                if (!(task instanceof AtmosphereSuitItemBean)) {
                    return false;
                }
                AtmosphereSuitItemBean bean = (AtmosphereSuitItemBean) task;
                // Verification unzips into the item's unzip path, and the archive is deleted
                // either way.
                return prepareAndUnzip(bean.getAbsoluteSavePath(), bean.getUnzipPath());
            }
        });
    }

    public void downloadBlur(final BlurBean item) {
        // Internal blurs are never queued, and neither is a blur whose state is not 0.
        if (item.isInternal()) {
            return;
        }
        if (item.getCommonDownloadState() != 0) {
            return;
        }
        getDownloadManager().download(true, true, item, new DownloadVerifier() {
            @Override
            public boolean verify(DownloadTask task) {
                if (!(task instanceof BlurBean)) {
                    return false;
                }
                BlurBean bean = (BlurBean) task;
                return prepareAndUnzip(bean.getAbsoluteSavePath(), bean.getUnzipPath());
            }
        });
    }

    public void downloadSuit(OxygenSuitBean item) {
        if (item.getIsInternal()) {
            return;
        }
        if (item.getCommonDownloadState() != 0) {
            return;
        }
        // A single suit download uses the same verify step as the batch suit download.
        getDownloadManager().download(true, true, item, new DownloadVerifier() {
            @Override
            public boolean verify(DownloadTask task) {
                return MaterialDownLoadCenter.applyDownloadedSuit(task);
            }
        });
    }

    public void downloadAllSuitsOnWifi(BatchDownloadListener listener) {
        // Nothing happens unless the network type string is "wifi". Only the selfie list is
        // scanned, since applyDownloadedSuit updates the album copies by id.
        if (!NetworkUtils.getNetworkType(OxygenApplication.getApplication()).equals("wifi")) {
            return;
        }
        List<OxygenSuitBean> suitDataList = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (suitDataList == null || suitDataList.size() == 0) {
            return;
        }
        List<OxygenSuitBean> requestList = new ArrayList<>();
        for (OxygenSuitBean suit : suitDataList) {
            // The "movie_kit" entry holds other suits: its children from getMovieSuitList are
            // filtered one by one, and the entry itself is never queued.
            if ("movie_kit".equals(suit.getId())) {
                List<OxygenSuitBean> movieSuitList = suit.getMovieSuitList();
                for (OxygenSuitBean movieSuit : movieSuitList) {
                    if (movieSuit.getIsInternal() || movieSuit.getDownloadType() != 2 || movieSuit.isDownloaded() || !movieSuit.getIsAvailable()) {
                        continue;
                    }
                    requestList.add(movieSuit);
                }
            } else if (!suit.getIsInternal() && suit.getDownloadType() == 2 && !suit.isDownloaded() && suit.getIsAvailable()) {
                requestList.add(suit);
            }
        }
        DownloadGroup manager = getDownloadManager();
        // The caller's listener is added to the shared group and nothing here removes it;
        // removeDownloadListener does that.
        manager.addListener(listener);
        manager.downloadAll(requestList, null, new DownloadVerifier() {
            @Override
            public boolean verify(DownloadTask task) {
                return MaterialDownLoadCenter.applyDownloadedSuit(task);
            }
        }, true);
    }

    /**
     * Queues only blurs that are external, flagged for automatic download, not yet downloaded and
     * available, and only on Wi-Fi.
     */
    public void downloadBlursOnWifi(BatchDownloadListener listener, List<BlurBean> dataSource) {
        if (!NetworkUtils.getNetworkType(OxygenApplication.getApplication()).equals("wifi")) {
            return;
        }
        if (dataSource == null || dataSource.size() == 0) {
            return;
        }
        List<BlurBean> requestList = new ArrayList<>();
        for (BlurBean blur : dataSource) {
            if (!blur.isInternal() && blur.isAutoDownload() && !blur.isDownloaded() && blur.getIsAvailable()) {
                requestList.add(blur);
            }
        }
        // Goes through getDownloadManager, so the persisting listener is always attached.
        DownloadGroup manager = getDownloadManager();
        manager.addListener(listener);
        manager.downloadAll(requestList, null, new DownloadVerifier() {
            @Override
            public boolean verify(DownloadTask task) {
                if (!(task instanceof BlurBean)) {
                    return false;
                }
                BlurBean bean = (BlurBean) task;
                return prepareAndUnzip(bean.getAbsoluteSavePath(), bean.getUnzipPath());
            }
        }, true);
    }

    public void setSuitDownloadListener(SuitDownloadListener suitDownloadListener) {
        this.suitDownloadListener = suitDownloadListener;
    }

    /**
     * Returns the same shared group on every call. Only the first call attaches the listener that
     * persists success, failure and wait states and reports successes to statistics.
     */
    public DownloadGroup getDownloadManager() {
        DownloadGroup manager = this.downloadManagerHub.getGroup("KEY_DOWNLOAD_MATERIAL");
        if (!this.listenerRegistered) {
            this.listenerRegistered = true;
            manager.addListener(new BatchDownloadListener() {
                @Override
                public void onAllDownLoadProgress(int progress) {
                }

                @Override
                public void onDownLoadStart(DownloadTask t) {
                }

                @Override
                public void onDownLoadProgress(DownloadTask t, int progress) {
                }

                @Override
                public void onDownLoadSucess(DownloadTask t) {
                    // The state is persisted before the statistics report, which reads the same
                    // download state.
                    persistDownloadState(t);
                    updateAutoDownloadFlag(t);
                }

                @Override
                public void onDownLoadFail(DownloadTask t, DownloadError error) {
                    persistDownloadState(t);
                }

                @Override
                public void onDownLoadWait(DownloadTask t) {
                    persistDownloadState(t);
                }

                @Override
                public void onAllDownLoadComplete(int success, int fail) {
                }
            });
        }
        return manager;
    }

    /**
     * Shows a single positive button whose only effect is a statistics report. Cancelling by back
     * or an outside touch reports nothing.
     */
    public void showNoNetDialog(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (this.noNetDialog != null && this.noNetDialog.isShowing()) {
            this.noNetDialog.dismiss();
        }
        this.noNetDialog = new CommonDialog.Builder(activity).setMessage((int) R.string.selfie_download_no_net).setPositiveButton((int) R.string.album_edit_confirm_clear_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BeautyStatistics.reportNoNetworkPopupClick(true);
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true).create();
        this.noNetDialog.show();
    }

    /**
     * Walks the subNodes of every selfie package, skipping packages with null subNodes and nodes
     * that are not atmosphere items.
     */
    public void downloadAtmospheresOnWifi(BatchDownloadListener listener) {
        if (!NetworkUtils.getNetworkType(OxygenApplication.getApplication()).equals("wifi")) {
            return;
        }
        List<AtmospherePackageBean> dataSource = AtmosphereModelProxy.getInstance().getDataSource(AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
        if (dataSource == null || dataSource.size() == 0) {
            return;
        }
        List<AtmosphereSuitItemBean> requestList = new ArrayList();
        for (AtmospherePackageBean packet : dataSource) {
            if (packet.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode node : packet.subNodes) {
                if(node instanceof AtmosphereSuitItemBean) {
                    AtmosphereSuitItemBean atmos = (AtmosphereSuitItemBean) node;
                    if (atmos.getIsAutoDownload() && !atmos.isDownloaded() && atmos.getIsAvailable()) {
                        requestList.add(atmos);
                    }
                }
            }
        }
        DownloadGroup manager = getDownloadManager();
        manager.addListener(listener);
        manager.downloadAll(requestList, null, new DownloadVerifier() {
            @Override
            public boolean verify(DownloadTask task) {
                if (!(task instanceof AtmosphereSuitItemBean)) {
                    return false;
                }
                AtmosphereSuitItemBean atmos = (AtmosphereSuitItemBean) task;
                return prepareAndUnzip(atmos.getAbsoluteSavePath(), atmos.getUnzipPath());
            }
        }, false);
    }

    /**
     * Goes through getDownloadManager, so the persisting listener is attached before the caller's
     * listener.
     */
    public void addDownloadListener(BatchDownloadListener listener) {
        getDownloadManager().addListener(listener);
    }

    public void removeDownloadListener(BatchDownloadListener listener) {
        getDownloadManager().removeListener(listener);
    }

    /**
     * Selects which static task slot getItemForActivity and setItemForActivity use.
     */
    public enum ActivityEnum {
        SELFIE,
        ALBUM
    }

    /**
     * Receives the selfie suits that became downloaded after a blur finished, always on the main
     * thread.
     */
    public interface SuitDownloadListener {
        void onSuitsDownloaded(List<OxygenSuitBean> list);
    }
}
