/*
 * Manages the body tab in take mode, which depends on a skeleton detection model. It asks
 * SkeletonModelHelper whether the model is supported and whether it is complete. When the model is
 * not complete, it joins a running download or offers to start one. Downloaded files pass through
 * verify, which extracts the model and hands three file paths to the camera's skeleton detector.
 * Download results then close the message dialog and select tab 4, or show a network error.
 * pendingModelCheck lets a positive completion result pass the next isBodyTabEnabled check once.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.support.annotation.UiThread;

import com.renvozo.oxygen.ad.bean.ModelFileDownloadEntity;
import com.renvozo.oxygen.ad.util.ModelFileRegistry;
import com.renvozo.oxygen.common.component.camera.model.SkeletonModelHelper;
import com.renvozo.oxygen.common.download.BatchDownloadListener;
import com.renvozo.oxygen.common.download.DownloadDispatcher;
import com.renvozo.oxygen.common.download.DownloadError;
import com.renvozo.oxygen.common.download.DownloadGroup;
import com.renvozo.oxygen.common.download.DownloadTask;
import com.renvozo.oxygen.common.download.DownloadVerifier;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.TakeModeContract;

import java.io.File;

/**
 * Acts as its own download verifier and listener and as both helper callbacks, so every check and
 * download reports back to this object.
 */
public class SkeletonPresenter extends TakeModeContract.TakeModePresenter implements DownloadVerifier, BatchDownloadListener, SkeletonModelHelper.CompletionCallback, SkeletonModelHelper.SupportCallback {

    /**
     * Fetched from DownloadDispatcher by key in onComplete and startDownload. cancelDownload does
     * nothing until one of them has run.
     */
    private DownloadGroup modelDownloader;
    /**
     * Set after a positive model check. The next isBodyTabEnabled returns true once and clears
     * it.
     */
    private boolean pendingModelCheck;


    /**
     * 检测模型是否支持
     */
    @UiThread
    @Override
    public void onSupportResult(boolean result) {
        if (!isViewAttached()) {
            return;
        }
        getView().setBodyTabVisible(result);
    }

    /**
     * 校验骨架模型文件
     */
    @Override
    public boolean verify(DownloadTask downloadTask) {
        // The extraction result is the return value, even when the detector is not given the
        // paths.
        boolean isSuccess = SkeletonModelHelper.getInstance().extractModel(downloadTask.getAbsoluteSavePath());
        if (isSuccess) {
            String[] paths = SkeletonModelHelper.getInstance().getModelPaths();
            // At least three paths and a detector are required. Without them, verification fails
            // even though extraction succeeded.
            if (paths == null || paths.length < 3 || getController() == null || getController().getCameraManager() ==
                    null || getController().getCameraManager().getSkeletonDetector() == null) {
                return false;
            }
            File symmetrical = new File(paths[0]);
            File bone2d = new File(paths[1]);
            File configure = new File(paths[2]);
            // Paths go to the detector only when all three files exist. If one is missing,
            // verification still reports success.
            if (symmetrical.exists() && bone2d.exists() && configure.exists()) {
                getController().getCameraManager().getSkeletonDetector().setModelPaths(paths[0], paths[1], paths[2]);
            }

        }
        return isSuccess;
    }

    /**
     * 骨架模型请求回调
     */
    @Override
    public void onComplete(boolean result) {
        if (!isViewAttached()) {
            return;
        }
        // A complete model sets the one-shot flag before selecting tab 4, so the next
        // isBodyTabEnabled call passes once.
        if (result) {
            pendingModelCheck = true;
            getView().selectTabByType(4);
        } else {
            // Otherwise the view reselects its current tab and then either follows a download
            // already in progress or offers to start one.
            getView().selectTabByType(getView().getTabType());
            modelDownloader = DownloadDispatcher.getInstance().getGroup("KEY_OF_SKELETON_MODEL_DOWNLOADER");
            final ModelFileDownloadEntity modelFile = ModelFileRegistry.getModelFile("human_posture_o2cam");
            if (modelDownloader.isDownloading(modelFile)) {
                // The listener is added here only when joining a running download; startDownload
                // adds it for a new one.
                modelDownloader.addListener(this);
                getView().showMessageDialog("KEY_OF_SKELETON_MODEL_DOWNLOADER");
            } else {
                getView().showSkeletonDownloadDialog();
            }
        }
    }

    @Override
    public boolean hasSkeletonModel() {
        if (getController() == null || getController().getCameraManager() == null) {
            return false;
        }
        CameraManager cameraManager = getController().getCameraManager();
        if (cameraManager.getSkeletonDetector() == null) {
            return false;
        }
        return cameraManager.getSkeletonDetector().isModelLoaded();
    }

    @Override
    public boolean isBodySlimDisabled() {
        // True only when every link exists and the camera faces front. Any missing link leaves
        // body slimming enabled.
        return getController() != null && getController().getCameraManager() != null
                && getController().getCameraManager().getStateService() != null
                && getController().getCameraManager().getStateService().isFrontFacing();
    }

    @Override
    public void onViewReady() {
        SkeletonModelHelper.getInstance().requestSupport(this);
    }

    @Override
    public boolean isBodyTabEnabled() {
        // The flag is consumed here, and this call skips the detector check.
        if (pendingModelCheck) {
            pendingModelCheck = false;
            return true;
        }
        if (getController() != null && getController().getCameraManager() != null) {
            if (getController().getCameraManager().getSkeletonDetector() != null) {
                //	发现是否已具备拍照条件
                if (getController().getCameraManager().getSkeletonDetector().isModelLoaded()) {
                    return true;
                } else {
                    // When the model is not loaded, the helper is asked to report completion to
                    // this presenter, and this call returns false.
                    SkeletonModelHelper.getInstance().requestModelComplete(this);
                }
            }
        }
        return false;
    }

    @Override
    public void startDownload() {
        if (!isViewAttached()) {
            return;
        }
        modelDownloader = DownloadDispatcher.getInstance().getGroup("KEY_OF_SKELETON_MODEL_DOWNLOADER");
        modelDownloader.addListener(this);
        final ModelFileDownloadEntity modelFile = ModelFileRegistry.getModelFile("human_posture_o2cam");
        // The presenter is passed as verifier, so verify runs on the downloaded file.
        modelDownloader.download(modelFile, this, true);
        getView().showMessageDialog("KEY_OF_SKELETON_MODEL_DOWNLOADER");

    }

    @Override
    public void cancelDownload() {
        if (modelDownloader != null) {
            modelDownloader.cancel();
        }
    }

    /**
     * Batch totals, progress, start and wait events are ignored; only failure and success change
     * the view.
     */
    @Override
    public void onAllDownLoadComplete(int successCount, int failCount) {

    }

    @Override
    public void onAllDownLoadProgress(int progress) {

    }

    @Override
    public void onDownLoadFail(DownloadTask downloadTask, DownloadError error) {
        if (isViewAttached()) {
            getView().showNetworkErrorDialog();
        }
    }

    @Override
    public void onDownLoadProgress(DownloadTask downloadTask, int progress) {

    }

    @Override
    public void onDownLoadStart(DownloadTask downloadTask) {

    }

    @Override
    public void onDownLoadSucess(DownloadTask downloadTask) {
        // Success selects tab 4, the same tab onComplete selects for a ready model.
        if (isViewAttached()) {
            getView().dismissMessageDialog();
            getView().selectTabByType(4);
        }
    }

    @Override
    public void onDownLoadWait(DownloadTask downloadTask) {

    }

}
