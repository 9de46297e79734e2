/*
 * Declares the recorded-video confirm page. The presenter saves the video for one of the
 * SaveResultTypeEnum destinations and carries its state across instance state saves. The view
 * receives the preview and first-frame paths and then the save result together with the same
 * destination.
 */
package com.renvozo.oxygen.selfie.contract;

import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordSaveModel;

public interface ITakeModeVideoConfirmContract {
    /**
     * Destination chosen for a save; the same value comes back to the view in onSaveResult.
     */
    enum SaveResultTypeEnum {
        TO_PREVIEW, // 预览
        TO_SHARE, // 分享
        TO_CONFIRM,
        TO_WEIBO,
        TO_OPERATOR
    }

    abstract class TakeModeVideoConfirmPresenter extends MvpPresenter<TakeModeVideoConfirmView> {
        public abstract void saveInstanceState(Bundle outState);

        public abstract void restoreInstanceState(Bundle savedInstanceState);

        /**
         * Saves the recording for the given destination, with its original sound or not.
         */
        public abstract void saveVideo(SaveResultTypeEnum saveType, boolean originalVolume, String bgMusic);

        public abstract void setSaveState(boolean saveSuccess, boolean needAddNative2DB);

        public abstract int[] getBitmapSize();
    }

    interface TakeModeVideoConfirmView extends MvpView {
        void showToast(String message);

        void setVideoPaths(String previewPath, String firstFramePath);

        /**
         * The save type comes back with the record, so the view can tell which destination the
         * saved video is for.
         */
        void onSaveResult(VideoRecordSaveModel videoRecord, SaveResultTypeEnum saveType);
    }
}
