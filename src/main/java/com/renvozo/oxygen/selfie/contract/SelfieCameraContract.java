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
import com.renvozo.oxygen.selfie.contract.base.CameraControl;
import com.renvozo.oxygen.selfie.data.entity.CoreUserContentBean;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.helper.ModeHelperRegistry;
import com.renvozo.oxygen.selfie.helper.SelfieImageProcessor;
import com.renvozo.oxygen.selfie.video.VideoDisc;

/**
 * Contract between the selfie camera screen and its main presenter.
 */
public interface SelfieCameraContract {

    /**
     * Receives the result of captureBitmap asynchronously rather than as a return value.
     */
    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * The view receives image processing callbacks directly, besides the presenter calls.
     */
    interface SelfieCameraView extends SelfieImageProcessor.ProcessCallback, ViewStateView {
        //Show XX
        void showLoadingView();

        void showBottomBar();

        void showRecordButton();

        void showAlbumEntry();

        void showAlbumThumb(AlbumMediaItem albumMediaItem, ImageView imageView);

        void showFaceTips();

        void showAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio);

        void showUserContent(CoreUserContentBean contentBean);

        /**
         * The view runs confirmTask or cancelTask depending on the user's choice.
         */
        void showUserContentDialog(CoreUserContentBean contentBean, Runnable confirmTask, Runnable cancelTask);

        void showVideoRecord(VideoRecordBean videoRecord);

        void showVideoDisc(VideoDisc selectedVideoDisc, boolean isInProgress);

        void showVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum);

        void showVideoModeState(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum, boolean isClickAction);

        void showSuit(OxygenSuitBean selectedSuit);

        void showTip(int id);

        /**
         * Same pattern as showUserContentDialog; hideConfirmDialog closes it.
         */
        void showConfirmDialog(String tipText, Runnable confirmTask, Runnable cancelTask);

        void showCountdown(int countdownTime);


        //Hide XX

        void hideBottomBar();

        void hideAlbumEntry();

        void hideFaceTips();

        void hideRecordButton();

        void hideConfirmDialog();


        //Onxxx XX
        void onCameraReady();

        void onRecordStop();

        void onCaptureStart();

        void onCaptureEnd();


        //Boolean XX
        boolean isRecording();

        boolean isLandscape();

        boolean isVideoMode();

        boolean confirmAction(boolean forced);

        boolean isCapturing();

        boolean isFrontCamera();

        boolean isFaceDetecting();

        boolean isBusy();

        boolean isTakeEnabled();

        //Other Setter && Getters


        void resetPreview();

        Activity getHostActivity();

        void setSwitchEnabled(boolean enable);

        void setCaptureEnabled(boolean enable);

        void setFocusArea(@NonNull Rect rect, @NonNull RectF dimensionRect);

        void setFaceParams(float[] faceParams);

        void setFlashEnabled(boolean enable);

        void handleActivityResult(int requestCode, Intent data);


    }

    /**
     * Main camera presenter. It is also a CameraControl and receives processing callbacks.
     */
    abstract class SelfieCameraPresenter2 extends MvpPresenter<SelfieCameraView> implements CameraControl, SelfieImageProcessor.ProcessCallback {
        /**
         * This field is not set by a constructor. FilterPresenter.setController injects it.
         */
        private CameraManager cameraManager;

        public abstract void setLoadingVisible(boolean visible);

        public abstract void onTakePicture();

        public abstract void setCameraMode(int cameraMode);

        public abstract void onTakeVideo();

        /**
         * The bitmap comes back through callback, not as a return value.
         */
        public abstract void captureBitmap(int mode, int option, BitmapCallback callback);

        public abstract void updateDuration(long duration, long current);

        public abstract void onRecordStop();

        public abstract void handleResult(Intent data);

        public abstract void setValidRect(@NonNull Rect rect, @NonNull RectF metaRect);

        public abstract void showAlbumItem(AlbumMediaItem albumMediaItem, ImageView imageView);

        public abstract void selectSuit(OxygenSuitBean bean);

        public abstract void onVideoModeChanged(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum, float currentAspect, float expectAspect);

        public abstract void onFilterChanged();

        public abstract void setSaving(boolean inProgress);

        public abstract int[] parseSize(String size);

        public void setCameraManager(CameraManager cameraManager) {
            this.cameraManager = cameraManager;
        }

        public abstract ModeHelperRegistry getModeRegistry();

        public abstract ARProcessor getArProcessor();

        public abstract void releaseCamera();

        public abstract void resetCamera();

        public abstract void onPreviewStarted();

        public abstract boolean canCapture();

        public abstract void switchCamera();

        public abstract boolean isCameraReady();

        public abstract boolean isFaceDetectEnabled();

        public abstract void capture();

        public abstract void setTakeEnabled(boolean enabled);

        /**
         * Returns null until setCameraManager has been called.
         */
        public CameraManager getCameraManager() {
            return cameraManager;
        }
    }
}
