/*
 * Declares the main selfie camera screen contract. The Presenter handles the launch intent, camera
 * switching, flash and aspect ratio, photos with a countdown, video recording, suits, the album
 * and the open-screen ad, and it is also the SelfieImageProcessor callback. The SelfieCameraView
 * lets it drive pages, panels, preview, capture feedback, video state, the splash and dialogs. The
 * only state in the base Presenter is the camera manager, which is set from outside and read back
 * through getCameraManager.
 */
package com.renvozo.oxygen.selfie.contract;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.view.ViewStateView;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.data.entity.CoreUserContentBean;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.helper.ModeHelperRegistry;
import com.renvozo.oxygen.selfie.helper.SelfieImageProcessor;
import com.renvozo.oxygen.selfie.video.VideoDisc;

public interface SelfieCameraContract {

    /**
     * Receives the result of loadBitmapAsync asynchronously rather than as a return value.
     */
    interface BitmapCallback {
        void showAdBitmap(Bitmap bitmap);
    }

    /**
     * The camera screen, as its presenter drives it.
     */
    interface SelfieCameraView extends ViewStateView {

        /**
         * Exposes the hosting Activity to the presenter.
         */
        Activity getActivityContext();

        boolean isResumed();

        void setResult(int resultCode, Intent data);

        void finishWithResult(int resultCode, Intent data);

        // pages and panels

        void showConfirmFragment();

        boolean isConfirmShowing();

        void showAlbum();

        boolean isAlbumShowing();

        /**
         * Receives the thumbnail view along with the item, the same pair the presenter takes in
         * onMediaThumbClick.
         */
        void openMediaEditor(AlbumMediaItem mediaItem, ImageView thumbImage);

        void onFromAlbumReturn();

        void resetPanels();

        boolean isDialogOrPanelShowing();

        boolean isAnyPanelShowing();

        void resetSuitPanel();

        boolean toggleSuitPanel(boolean open);

        void refreshTopState();

        void refreshTopMenuAfterVideo();

        void setAlbumBitmap(Bitmap background);

        void onReloadRequested();

        // preview

        void resumeCameraPreview();

        void hidePreview();

        void onPreviewShown();

        void onPreviewHidden();

        void onMenuStateChanged(boolean isMakeUpCacheValid);

        void setClickDefendVisible(boolean visible);

        /**
         * Takes an integer touch Rect and a float metering RectF, the same pairing the presenter
         * receives in setCameraRects.
         */
        void updateFocusRect(@NonNull Rect touchRect, @NonNull RectF meteringRectF);

        void onFacePointsUpdated(float[] facePoints);

        void runOnRender(Runnable run);

        void onOrientationChanged(int orientation);

        void onCaptureOrientationChanged(int captureRotation);

        void onCameraStateChanged(boolean isBackCamera);

        void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatioEnum);

        void onBeautyStateChanged(boolean suitOrFilterChanged);

        void onSuitChanged(OxygenSuitBean oxygenSuitBean);

        // taking

        void onTakeStarted();

        void startDelayCapture(int duration);

        void onCancelTake();

        boolean isCaptureBlocked();

        void onPolaroidSaved(boolean success, BaseModeHelper.ModeEnum modeEnum);

        void onImageSaved(ImageSaveInfo info);

        void onSaveRequested();

        void onShareRequested();

        void onSaveFinished();

        // video

        boolean isVideoRecording();

        boolean isRecordPermissionOk();

        void onVideoModeEntered(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum);

        /**
         * Unlike entering, exiting also says whether the view should refresh.
         */
        void onVideoModeExited(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum, boolean needRefresh);

        void updateVideoDisc(VideoDisc videoDisc, boolean needRefresh);

        void onVideoRecorded(VideoRecordBean videoRecordBean);

        // dialogs and splash

        void removeSplashViews();

        void onSplashSkipped();

        boolean isSplashShowing();

        void onBackPressed();

        boolean isGreetingCardShowing();

        boolean isPraiseDialogShowing();

        /**
         * The presenter passes the actions for confirm and cancel, so the dialog only runs what it
         * is given.
         */
        void showUpgradeDialog(String updateInfo, Runnable confirmAction, Runnable cancelAction);

        void showAlbumNoNetDialog();

        void onCoreUserContentReceived(CoreUserContentBean contentBean);

        /**
         * As with the upgrade dialog, the caller supplies the actions run on confirm and when the
         * dialog is shown.
         */
        void showCoreUserDialog(CoreUserContentBean contentBean, Runnable confirmAction, Runnable showAction);
    }

    /**
     * Main camera presenter. It also receives the photo processor's callbacks.
     */
    abstract class Presenter extends MvpPresenter<SelfieCameraView> implements SelfieImageProcessor.ProcessCallback {
        /**
         * Null until setCameraManager is called; FilterPresenter.setController is one caller.
         */
        private CameraManager cameraManager;

        /**
         * A plain setter with no null check and no notification; a later call replaces the
         * manager.
         */
        public void setCameraManager(CameraManager cameraManager) {
            this.cameraManager = cameraManager;
        }

        /**
         * Returns null if setCameraManager has not run yet.
         */
        public CameraManager getCameraManager() {
            return cameraManager;
        }

        public abstract void handleIntent(Intent intent);

        public abstract void releaseCallbacks();

        public abstract ARProcessor getArProcessor();

        public abstract ModeHelperRegistry getModeRegistry();

        public abstract void attachResultListener();

        public abstract void notifyViewStateChanged();

        public abstract boolean isViewReady();

        public abstract boolean isBusy();

        public abstract boolean canOpenAlbum();

        public abstract boolean isVideoMode();

        public abstract boolean isVideoSupported();

        // camera

        public abstract void switchCamera();

        public abstract void changeAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio);

        public abstract boolean toggleFlashMode();

        public abstract void onFlashChanged(int direction);

        public abstract void onVisibilityChanged(boolean visible);

        /**
         * Pairs with the view's updateFocusRect, which takes an integer Rect and a RectF in the
         * same way.
         */
        public abstract void setCameraRects(@NonNull Rect cameraRect, @NonNull RectF cameraRectF);

        public abstract void setCaptureOrientation(int captureOrientation);

        public abstract void resumeCamera();

        public abstract void resetCameraState();

        public abstract void setTrackingEnabled(boolean trackingEnabled);

        // taking

        public abstract void takePhoto(int mode);

        public abstract void onCountdownFinish();

        public abstract void onCountdownCancel();

        public abstract void setConfirmState(boolean confirmed);

        public abstract int[] getFrameSize(String path);

        // video

        public abstract void startRecordVideo(ISelfieCameraBottomContract.VideoModeEnum videoMode, float x, float y);

        public abstract void finishVideoRecord(boolean bulkReset);

        public abstract boolean isMovieSuitSupported();

        public abstract void downloadMovieSuits();

        // suits

        public abstract void showSuit(OxygenSuitBean suit);

        public abstract void selectOriginalSuit();

        public abstract void selectAdjacentSuit(boolean forward);

        public abstract void setSuitPanelEnabled(boolean enabled);

        // album and open screen

        public abstract void onMediaThumbClick(AlbumMediaItem albumItem, ImageView textMaskView);

        public abstract void applyPendingAlbum();

        /**
         * Takes the wanted width and height; the bitmap comes back later through the callback.
         */
        public abstract void loadBitmapAsync(int width, int height, BitmapCallback callback);

        public abstract void startCountdown(long countDownInterval, long interval);

        public abstract void cancelCountdown();

        public abstract void notifyAdDismissed();
    }
}
