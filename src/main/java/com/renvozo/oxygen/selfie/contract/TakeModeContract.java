package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface TakeModeContract {
    /**
     * Presenter for the take button in photo and video mode. While recording, its view shows
     * progress and a time text.
     */
    abstract class TakeModePresenter extends BaseContractPresenter<TakeModeView> {
        public abstract boolean isTakeEnabled();

        public abstract void onModeSwitch();

        public abstract boolean isVideoMode();

        public abstract void onTakeClick();

        public abstract void release();

    }

    interface TakeModeView extends MvpView {
        void showPreview();

        void setProgress(int percent);

        int getProgress();

        void setTimeText(String timeText);

        void hideTakeButton();

        /**
         * Progress is reset separately from the recording state.
         */
        void setRecordingState(boolean isRecording);

        void resetProgress();

    }
}
