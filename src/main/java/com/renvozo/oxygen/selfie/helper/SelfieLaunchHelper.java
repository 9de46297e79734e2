/*
 * Gets the selfie camera's data ready when the camera screen is entered. When suit data is already
 * loaded, launch applies the incoming Intent on the calling thread. Otherwise a pooled background
 * task loads the suit, makeup, atmosphere, blur and face-part data, applies the Intent, posts
 * onDataReady to the main thread and may start a country lookup. All state is static and shared:
 * the activity is held weakly through setActivity, the mode helper registers a listener that reset
 * clears, and dataLoaded tells the mode helper whether it must wait. handleIntent selects the
 * requested suit and rolls back to the stored suit when the requested one is neither built in nor
 * downloaded, then shows a dialog or starts a download whose callbacks apply the suit to the
 * activity.
 */
package com.renvozo.oxygen.selfie.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.countrylocation.CountryLocationListener;
import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.support.face.FaceDetectorHelper;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.selfie.analytics.PushStatistics;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.data.entity.XunFeiInfo;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.BlurModel;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.MakeupModel;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.oxygen.selfie.util.TipAnimator;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 自拍相机启动助手
 * 处理进入相机的Intent并加载氧气圈等数据
 */

public class SelfieLaunchHelper {

    /**
     * Receives launch progress. launch calls onDataReady on the main thread after background
     * loading. onLocationReady goes only to the callback passed to launch, never to the registered
     * listener.
     */
    public interface LaunchCallback {
        void onDataReady();

        void onLocationReady();
    }

    /**
     * Held weakly so the static helper does not keep a closed activity alive; every use checks
     * both the reference and its referent for null, so dialogs and suit downloads reach the screen
     * only if setActivity ran first.
     */
    private static WeakReference<SelfieCameraActivity> activityRef;
    /**
     * A second receiver of onDataReady, set by the mode helper when the preview starts before
     * loading ends; it is read inside the main-thread post, so only a listener present when that
     * post runs is called.
     */
    private static LaunchCallback listener;
    /**
     * Becomes true either on the fast path or at the end of the background load; only reset sets
     * it back to false.
     */
    private static boolean dataLoaded = false;

    /**
     * Set in handleIntent during the H5 post-image flow; the download callbacks read it to decide
     * whether to show or hide the loading dialog and the tip. Nothing in this class sets it back
     * to false.
     */
    public static boolean h5PostFlow = false;
    /**
     * The suit that was selected before handleIntent replaced the selection, captured only in the
     * H5 flow so that applyH5SuitId can put it back.
     */
    private static String h5SuitId = null;

    public static boolean fromXunFei = false;
    public static XunFeiInfo xunFeiInfo = null;
    /**
     * Becomes true when the Intent carries an explicit suit id; handleIntent never clears it.
     */
    public static boolean faceFromXunFei = false;
    /**
     * The suit id stored in preferences when handleIntent ran; used to roll back an unusable suit
     * and by refreshSuit.
     */
    private static String currentSuitId = null;

    /**
     * Set on the main thread just before the update dialog is shown for a suit that is not
     * available.
     */
    public static boolean suitUnavailable = false;

    public static void launch(final Intent intent, final LaunchCallback callback) {
        // Fast path: handleIntent runs on the caller's thread and neither callback is invoked, so
        // callers rely on isDataLoaded instead.
        if (OxygenSuitModelProxy.getInstance().isDataReady(getSuitType())) {
            handleIntent(intent);
            // Loaded by an earlier launch; the mode helper reads this when the preview starts.
            dataLoaded = true;
        } else {
            TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("SelfieCameraPresenter - launchData") {
                @Override
                public void execute() {
                    // Suit data must be loaded before handleIntent, which reads and replaces the
                    // selected suit in the same proxy.
                    OxygenSuitModelProxy.getInstance().executeLoadDataSource(getSuitType());
                    handleIntent(intent);

                    // Reads the selection that handleIntent left, which may already be rolled back
                    // to the stored suit, so makeup and atmosphere follow the suit actually in
                    // use.
                    OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
                    MakeupModel.getInstance().executeLoadDataSource();
                    MakeupModel.getInstance().onUserChangeOxygenSuit(oxygenSuitBean);

                    AtmosphereModelProxy.getInstance().executeLoadDataSource(getAtmosphereType());
                    AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(oxygenSuitBean, getAtmosphereType());

                    BlurModel.getInstance().reload();

                    FacePartModelProxy.getInstance().executeLoadDataSource(getFacePartType());

                    // Set before the post. If the preview starts in between, onStateChanged sees
                    // true, loads the suit itself and clears the listener, so the posted run does
                    // not call the listener a second time.
                    dataLoaded = true;

                    // The loading runs on a pool thread, so both callbacks are moved onto the main
                    // looper; the same handler is reused for the location result.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDataReady();
                            }

                            if (callback != null) {
                                callback.onDataReady();
                            }
                        }
                    });

                    // The country lookup runs only when a refresh is needed. Only success notifies
                    // the caller; failure, timeout and coordinate changes are ignored.
                    if (CountryLocationHelper.needsLocationRefresh()) {
                        // 定位国家地址
                        CountryLocationHelper.locate(new CountryLocationListener() {
                            @Override
                            public void onSuccess(Localizer.Type type, String result, LocationBean locationBean) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onLocationReady();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {}

                            @Override
                            public void onTimeOut() {}

                            @Override
                            public void onLocationChanged(double latitude, double longitude) {}
                        });
                    }
                }
            });
        }
    }

    public static void setActivity(SelfieCameraActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void setListener(LaunchCallback listener) {
        SelfieLaunchHelper.listener = listener;
    }

    /**
     * Needs both the flag and a deserialized info; the flag alone counts as false.
     */
    public static boolean isFromXunFei() {
        return fromXunFei && xunFeiInfo != null;
    }

    /**
     * H5发图流程中, 恢复进入相机前选中的氧气圈
     */
    public static void applyH5SuitId() {
        // Acts only in the H5 post-image flow; if no suit was selected when handleIntent ran,
        // h5SuitId stays null and the current selection is kept.
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            if (h5SuitId != null) {
                OxygenSuitModelProxy.getInstance().setSelectOxygen(h5SuitId, getSuitType());
            }
        }
    }

    /**
     * 处理进入相机页面的Intent
     *
     * @param intent Intent
     */
    private static void handleIntent(Intent intent) {
        // With a null Intent nothing happens: no extras are read, no suit is selected and no
        // launch is reported.
        if (intent != null) {
            fromXunFei = intent.getBooleanExtra("EXTRA_KEY_FROM_XUNFEI", false);
            xunFeiInfo = (XunFeiInfo) intent.getSerializableExtra("EXTRA_KEY_XUNFEI_INFO");
            String suitId = intent.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID");
            currentSuitId = OxygenSuitSpHelper.getOxygenSuitId();
            // 正常启动
            if (TextUtils.isEmpty(suitId)) {
                suitId = currentSuitId;
            } else {
                faceFromXunFei = true;
            }
            // 影视氧气圈自动打开内置开关
            OxygenSuitBean oxygenSuitBean = DBHelper.getOxygenSuitById(suitId);
            if (oxygenSuitBean != null && oxygenSuitBean.getMIsMovieSuit()) {
                if (OxygenSuitSpHelper.isShowMovieSuitInKit()) {
                    // 拓展影视内置氧气圈
                    OxygenSuitModelProxy.getInstance().expandMovieSuit(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
                }
            }
            // Must run before the setSelectOxygen call below, because that call overwrites the
            // selection being saved here.
            if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
                h5PostFlow = true;
                OxygenSuitBean suit = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
                if (suit != null) {
                    h5SuitId = suit.getId();
                }
            }
            OxygenSuitModelProxy.getInstance().setSelectOxygen(suitId, getSuitType());
            // Reads the bean back from the proxy rather than reusing the database lookup; it may
            // be null, in which case the download handling is skipped.
            oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
            if (oxygenSuitBean != null) {
                MaterialDownLoadCenter.setItemForActivity(oxygenSuitBean, MaterialDownLoadCenter.ActivityEnum.SELFIE);
                // A suit that is not built in and has a download state other than 1 is rolled back
                // to the stored suit right away, so the camera keeps working. One of three
                // branches then follows: a dialog for an unavailable suit, a download when online,
                // or a no-network dialog.
                if (!oxygenSuitBean.getIsInternal() && oxygenSuitBean.getCommonDownloadState() != 1) {
                    // 恢复氧气圈
                    OxygenSuitModelProxy.getInstance().setSelectOxygen(currentSuitId, getSuitType());
                    if (!oxygenSuitBean.getIsAvailable()) {
                        // handleIntent may run on the pool thread, so the dialog is posted to the
                        // main looper.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityRef != null) {
                                    Activity activity = activityRef.get();
                                    if (activity != null && activity instanceof SelfieCameraActivity) {
                                        SelfieCameraActivity thisActivity = (SelfieCameraActivity) activity;
                                        suitUnavailable = true;
                                        thisActivity.showMaterialUpdateDialog();
                                    }
                                }
                            }
                        });
                    } else if (NetworkUtils.isNetworkAvailable(OxygenApplication.getApplication())) {
                        // A new listener is added to the shared download center on each such
                        // launch; only the wait, success and fail events act, and each action
                        // needs the activity to be alive.
                        MaterialDownLoadCenter.getInstance().addDownloadListener(new BatchDownloadListener() {
                            @Override
                            public void onAllDownLoadProgress(int i) {
                                // nothing to do
                            }

                            @Override
                            public void onAllDownLoadComplete(int sucessSize, int failSize) {
                                // nothing to do
                            }

                            @Override
                            public void onDownLoadWait(DownloadTask task) {
                                // The loading dialog is shown only in the H5 flow, which matches
                                // the dismiss calls in the success and fail handlers.
                                if (h5PostFlow) {
                                    if (activityRef != null) {
                                        SelfieCameraActivity activity = activityRef.get();
                                        if (activity != null) {
                                            activity.showLoadingDialog();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDownLoadStart(DownloadTask task) {
                                // nothing to do
                            }

                            @Override
                            public void onDownLoadProgress(DownloadTask task, int i) {
                                // nothing to do
                            }

                            @Override
                            public void onDownLoadSucess(DownloadTask task) {
                                // Only OxygenSuitBean tasks are handled. The downloaded suit is
                                // applied in every flow; in the H5 flow the loader is also hidden
                                // and a tip names the suit.
                                if (task instanceof OxygenSuitBean) {
                                    if (activityRef != null) {
                                        SelfieCameraActivity activity = activityRef.get();
                                        if (activity != null) {
                                            OxygenSuitBean suitBean = ((OxygenSuitBean) task);
                                            activity.applySuit(suitBean);
                                            if (h5PostFlow) {
                                                activity.dismissLoadingDialog(); // 隐藏菊花
                                                // 展示提示
                                                TipAnimator.show(suitBean.getItemName(), ResourceUtils.getString(R.string.selfie_tip_suit), true);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDownLoadFail(DownloadTask task, DownloadError downloadError) {
                                if (h5PostFlow) {
                                    if (activityRef != null) {
                                        SelfieCameraActivity activity = activityRef.get();
                                        if (activity != null) {
                                            activity.dismissLoadingDialog(); // 隐藏菊花
                                            ToastUtils.showToast(activity, ResourceUtils.getString(R.string.selfie_net_time_out));
                                        }
                                    }
                                }
                            }

                        });
                        // The download starts only after the listener is registered, so its
                        // earliest events are received.
                        MaterialDownLoadCenter.getInstance().downloadSuit(oxygenSuitBean);
                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityRef != null) {
                                    Activity activity = activityRef.get();
                                    if (activity != null && activity instanceof SelfieCameraActivity) {
                                        SelfieCameraActivity thisActivity = (SelfieCameraActivity) activity;
                                        thisActivity.showAlbumNoNetDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            String source = "";
            String action = intent.getAction();
            Set<String> categories = intent.getCategories();
            // getCategories can return null, hence the guard before iterating.
            if (Intent.ACTION_MAIN.equals(action) && categories != null) {
                for (String category : categories) {
                    if (Intent.CATEGORY_LAUNCHER.equals(category)) {
                        source = "";
                        break;
                    }
                }
            }
            if (intent.getBooleanExtra("EXTRA_KEY_FROM_PUSH", false)) {
                source = "";
            }
            // The launch source is reported together with whether face detection runs in fast
            // mode.
            PushStatistics.reportAppLaunch(source, FaceDetectorHelper.DeviceAwareDetectConfig.shouldUseFastMode());
        }
    }

    /**
     * 恢复启动前保存的氧气圈并刷新相机页面
     */
    public static void refreshSuit() {
        // currentSuitId stays null until handleIntent has run with an Intent; in that case this
        // does nothing. Unlike handleIntent, applySuit is called directly on the caller's thread.
        if (currentSuitId != null) {
            OxygenSuitModelProxy.getInstance().setSelectOxygen(currentSuitId, getSuitType());
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null && activity instanceof SelfieCameraActivity) {
                    SelfieCameraActivity thisActivity = (SelfieCameraActivity) activity;
                    thisActivity.applySuit(OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType()));
                }
            }
        }
    }

    public static boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Clears only the listener and the loaded flag; activityRef, the suit ids and the flow flags
     * keep their values.
     */
    public static void reset() {
        listener = null;
        dataLoaded = false;
    }

    /**
     * The three type getters all return selfie variants, so every model proxy call in this class
     * uses the selfie data set.
     */
    protected static OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected static AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    private static FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
