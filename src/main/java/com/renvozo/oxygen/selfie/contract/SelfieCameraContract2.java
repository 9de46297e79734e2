/*
 * Pairs a view interface for the camera top bar with an abstract presenter that the bar calls.
 * State such as flash mode, delay seconds and touch-take lives behind the presenter's getters and
 * is changed through its toggle and set methods. The view side only receives state to show.
 */
package com.renvozo.oxygen.selfie.contract;

import android.graphics.Bitmap;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

/**
 * Contract between the camera screen's top bar and its presenter.
 */
public interface SelfieCameraContract2 {

    /**
     * Apart from isAlbumThumbShown, each method pushes state into the bar and returns nothing.
     */
    interface SelfieCameraView extends MvpView {

        void refreshFlashState();

        void updateDelayTakeText(int delaySeconds);

        void showAlbumThumb(Bitmap bitmap, boolean animate);

        boolean isAlbumThumbShown();

        void setTouchTakeText(boolean open);
    }

    /**
     * Reaches the camera through the screen's presenter, the controller.
     */
    abstract class SelfieCameraPresenter2 extends BaseContractPresenter<SelfieCameraView> {

        /**
         * Getters the bar reads to draw itself; the toggle and set methods below change the state
         * they report.
         */
        public abstract MTCamera getCamera();

        public abstract CameraDelegater.FlashModeEnum getFlashMode();

        public abstract boolean isFrontFlashSupported();

        public abstract int getDelayTakeSeconds();

        public abstract boolean isTouchTakeEnabled();

        public abstract boolean shouldHideAspectRatio();

        public abstract void refreshSettings();

        public abstract void switchCamera();

        public abstract void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio);

        public abstract void toggleFlashMode();

        public abstract void toggleDelayTake();

        public abstract void toggleTouchTake();

        public abstract void openAlbum();

        public abstract void setAlbumBitmap(Bitmap bitmap);

        public abstract void setPolaroidMode(boolean enabled);

        public abstract void setSaving(boolean saving);
    }
}
