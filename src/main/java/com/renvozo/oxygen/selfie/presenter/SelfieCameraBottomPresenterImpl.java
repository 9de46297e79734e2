/*
 * Drives the selfie camera's bottom panel: the body slim hint bubble, the H5 entrance, video
 * record start and stop, and the skeleton model download. Construction asks SkeletonModelHelper
 * whether the device is supported. onSupportResult then runs any deferred action and, on success
 * over Wi-Fi, asks whether the model is ready; onComplete downloads the model over Wi-Fi when it
 * is not. The bubble animation comes from ApngDrawableStash, either at once or through
 * onDrawableLoaded. The H5 entrance is fetched once the stored request has expired and is
 * otherwise shown once from cache.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.UiThread;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.oxygen.ad.util.ModelFileRegistry;
import com.renvozo.oxygen.common.api.SelfieH5EntranceApi;
import com.renvozo.oxygen.common.component.camera.model.SkeletonModelHelper;
import com.renvozo.oxygen.common.component.camera.support.CameraCapability;
import com.renvozo.oxygen.common.download.DownloadDispatcher;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.download.DownloadVerifier;
import com.renvozo.oxygen.framework.common.api.bean.ErrorBean;
import com.renvozo.oxygen.framework.common.api.exception.APIException;
import com.renvozo.oxygen.framework.common.api.interfaces.NewRequestListener;
import com.renvozo.oxygen.framework.common.widget.dialog.apng.ApngDrawableStash;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.ISelfieCameraBottomContract;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract;
import com.renvozo.oxygen.selfie.data.entity.SelfieH5EntranceResultBean;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;
import com.renvozo.oxygen.selfie.util.SelfieH5EntranceStorage;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;

import java.io.File;

/**
 * 自拍 底部 Presenter
 */

public class SelfieCameraBottomPresenterImpl extends ISelfieCameraBottomContract.SelfieCameraBottomPresenter implements
        SkeletonModelHelper.CompletionCallback, SkeletonModelHelper.SupportCallback, ApngDrawableStash.AnimationDrawableCallback {

    /**
     * Key of the body slim animation in ApngDrawableStash, used to get, load and remove it.
     */
    private final String bodySlimPath = "apng/selfie_body_slim.png";

    /**
     * 机型支持检查结束前暂存的操作，在支持结果回调时执行
     */
    private Runnable pendingAction;

    /**
     * 是否正在录制
     */
    private boolean recording;

    /**
     * 是否启用 body
     */
    private boolean slimEnabled;

    /**
     * Whether the bottom panel shows body slim rather than face beauty.
     */
    private boolean bodySlimMode;

    /**
     * H5 入口
     */
    private SelfieH5EntranceApi h5EntranceRequest;

    /**
     * The support request registers this presenter as the callback, so onSupportResult may follow.
     * The bubble flag is restored from storage.
     */
    public SelfieCameraBottomPresenterImpl() {
        SkeletonModelHelper.getInstance().requestSupport(this);
        slimEnabled = SelfieSkeletonStorage.isBodySlimBubbleShown();
    }

    /**
     * 加载 body slim APng图片
     */
    private void showBodySlimTip(boolean isVideoMode) {
        // The bubble is skipped in the H5 post image flow, without a view, while it already shows,
        // on unsupported cameras, with a sub-fragment open, in video mode or when disabled.
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        if (getView().isSlimBubbleShowing()) {
            return;
        }
        if (!CameraCapability.isSupported()) {
            return;
        }
        if (getView().isSubFragmentVisible()) {
            return;
        }
        if (isVideoMode) {
            return;
        }
        if (!slimEnabled) {
            return;
        }
        // A cached drawable plays at once; otherwise it loads asynchronously and onDrawableLoaded
        // plays it if the view is still attached.
        AnimationDrawable drawable = ApngDrawableStash.getInstance().getDrawable(bodySlimPath);
        if (drawable != null) {
            getView().playSlimAnimation(drawable);
        } else {
            ApngDrawableStash.getInstance().loadAnimationDrawable(bodySlimPath, this);
        }
    }

    /**
     * 检查H5入口
     */
    private void loadH5Entrance() {
        // The network is asked only after the stored request has expired, and the request object
        // is created once and reused.
        if (SelfieH5EntranceStorage.isRequestExpired()) {
            if (h5EntranceRequest == null) {
                h5EntranceRequest = new SelfieH5EntranceApi();
            }
            h5EntranceRequest.requestEntrance(new NewRequestListener<SelfieH5EntranceResultBean>() {
                public void handleEntranceResult(int code, SelfieH5EntranceResultBean resultBean) {
                    // Only data passing isDataCorrect is cached and timestamped, which restarts
                    // the expiry; a null or incorrect result clears the cache. API errors and
                    // exceptions are ignored, so the cache and request time stay as they were.
                    if (resultBean != null && resultBean.data != null && resultBean.data.isDataCorrect()) {
                        SelfieH5EntranceStorage.saveCache(resultBean);
                        SelfieH5EntranceStorage.saveRequestTime();
                        if (isViewAttached()) {
                            getView().showH5Entrance(resultBean);
                        }
                    } else {
                        SelfieH5EntranceStorage.clearCache();
                    }

                }

                @Override
                public void onSuccess(int code, SelfieH5EntranceResultBean resultBean) {
                    handleEntranceResult(code, resultBean);
                }

                @Override
                public void onApiError(ErrorBean errorBean) {
                    // do nothing
                }

                @Override
                public void onError(APIException e) {
                    // do nothing
                }

            });
        } else {
            // Before expiry, the cache is shown at most once per presenter instance, guarded by
            // firstEntrance.
            if (!firstEntrance) {
                return;
            }
            firstEntrance = false;
            if (isViewAttached()) {
                getView().showH5Entrance(SelfieH5EntranceStorage.loadCache());
            }
        }
    }


    /**
     * Starts true for each instance and is cleared the first time the cached entrance is shown.
     */
    private boolean firstEntrance = true;


    @Override
    public void onDrawableLoaded(AnimationDrawable drawable) {
        if (!isViewAttached()) {
            return;
        }
        getView().playSlimAnimation(drawable);
    }

    /***
     * 模型是否可用的回调
     */
    @Override
    public void onComplete(boolean modelReady) {

        // A ready model needs nothing, and the download runs only over Wi-Fi.
        if (modelReady || !NetworkUtils.isWifi(BaseApplication.getApplication())) {
            return;
        }
        // 走到这里，代表模型没有下载好，那么就下载吧
        DownloadDispatcher.getInstance().getGroup("KEY_OF_SKELETON_MODEL_DOWNLOADER")
                .download(ModelFileRegistry.getModelFile("human_posture_o2cam"),
                new DownloadVerifier() {
                    @Override
                    public boolean verify(DownloadTask task) {
                        // 走这里表示下载好了
                        boolean result = SkeletonModelHelper.getInstance().extractModel(task.getAbsoluteSavePath());
                        // The verify result is the extraction result. The model paths go to the
                        // skeleton detector only when extraction succeeded and the user guide was
                        // displayed. In that case false is returned when there are fewer than
                        // three paths or no detector, and the paths are set only if all three
                        // files exist.
                        if (result && SelfieSkeletonStorage.isUserGuideDisplayed()) {
                            String[] paths = SkeletonModelHelper.getInstance().getModelPaths();
                            if (paths == null || paths.length < 3) {
                                return false;
                            }
                            if (getController() == null
                                    || getController().getCameraManager() == null
                                    || getController().getCameraManager().getSkeletonDetector() == null) {
                                return false;
                            }
                            File m1 = new File(paths[0]);
                            File m2 = new File(paths[1]);
                            File m3 = new File(paths[2]);

                            boolean exists = m1.exists() && m2.exists() && m3.exists();
                            if (exists) {
                                getController().getCameraManager().getSkeletonDetector()
                                        .setModelPaths(paths[0], paths[1], paths[2]);
                            }
                        }
                        return result;
                    }
                }, true);
    }

    /***
     * 机型支持结果的回调
     */
    @UiThread
    @Override
    public void onSupportResult(boolean success) {
        // 文档标记该callback由ui线程执行。
        if (pendingAction != null) {
            // The deferred action runs before the success check, so it runs whether or not the
            // device is supported.
            pendingAction.run();
            pendingAction = null;
        }
        if (!success) {
            return;
        }
        // Support alone does not start a download: the model readiness check runs only over Wi-Fi,
        // and its answer arrives in onComplete.
        if (NetworkUtils.isWifi(BaseApplication.getApplication())) {
            SkeletonModelHelper.getInstance().requestModelComplete(this);
        }
    }

    public void onVideoModeChanged(boolean isVideoMode) {
        this.recording = isVideoMode;
        // 支持情况未确定时，推迟到回调后再执行
        if (CameraCapability.isSupportChecked()) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    onVideoModeChanged(isVideoMode);
                }
            };
            return;
        }

        // 提示减肥Tip
        showBodySlimTip(isVideoMode);
    }

    @Override
    public void setBodySlimBubbleEnabled(boolean unfold) {
        // Storage is written only when the value changes, so repeated calls with the same value
        // leave it untouched.
        if (slimEnabled != unfold) {
            slimEnabled = unfold;
            SelfieSkeletonStorage.setBodySlimBubbleShown(unfold);
        }
    }

    public boolean needInterceptTouch() {
        return false;
    }

    @Override
    public void startRecord() {
        if (getController() == null) {
            return;
        }
        SelfieCameraContract.Presenter cameraController = getController();
        CameraManager cameraManager = getController().getCameraManager();

        // A busy controller ignores the tap. Otherwise, when canCapture is true the video is
        // finished with false, and when it is false a recording starts.
        if (cameraController.isBusy()) {
            return;
        }
        if (cameraManager.canCapture()) {
            cameraController.finishVideoRecord(false);
        } else {
            ISelfieCameraBottomContract.VideoModeEnum modeEnum = ISelfieCameraBottomContract.VideoModeEnum.SHORT_VIDEO;
            if (SelfieLaunchHelper.isFromXunFei()) {
                modeEnum = ISelfieCameraBottomContract.VideoModeEnum.XUE_FEI_VIDEO;
                // The launch duration is divided by 1000, so 15000 becomes a maximum of 15.0. The
                // value is set on the shared enum constant and stays there for later recordings.
                modeEnum.setMaxDuration(SelfieLaunchHelper.xunFeiInfo.duration / 1000F);
            }
            cameraController.startRecordVideo(modeEnum, 1f, 1f);
        }
    }

    @Override
    public void stopRecord() {
        if (getController() == null) {
            return;
        }

        // When canCapture is true the video is finished with true; otherwise the camera state is
        // reset.
        if (getController().getCameraManager().canCapture()) {
            getController().finishVideoRecord(true);
        } else {
            getController().resetCameraState();
        }
    }

    /**
     * Drops the cached bubble animation from the stash, so a later tip has to load it again.
     */
    public void releaseBodySlimDrawable() {
        ApngDrawableStash.getInstance().removeDrawable(bodySlimPath);
    }

    /**
     * Returns the flag last given to onVideoModeChanged.
     */
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void initData() {
        // The H5 post image flow never loads the entrance here, while reloadData loads it in any
        // flow.
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            return;
        }
        loadH5Entrance();
    }

    @Override
    public void reloadData() {
        loadH5Entrance();
    }

    @Override
    public SelfieCameraContract.Presenter getCameraProtocol() {
        return getController();
    }

    @Override
    public boolean isBodySlimMode() {
        return bodySlimMode;
    }

    @Override
    public void setBodySlimMode(boolean bodySlimMode) {
        this.bodySlimMode = bodySlimMode;
    }

    /**
     * The body slim bubble was tapped: it is not offered again.
     */
    @Override
    public void onBodySlimBubbleClicked() {
        setBodySlimBubbleEnabled(false);
        bodySlimMode = true;
    }

    @Override
    public boolean isVideoSupported() {
        return getController() != null && getController().isVideoSupported();
    }
}
