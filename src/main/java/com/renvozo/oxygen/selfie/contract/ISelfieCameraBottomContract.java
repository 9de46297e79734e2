package com.renvozo.oxygen.selfie.contract;

import android.graphics.drawable.AnimationDrawable;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.data.entity.SelfieH5EntranceResultBean;

public interface ISelfieCameraBottomContract {

    /**
     * Each mode has a maximum and a minimum duration in the same unit. Only SHORT_VIDEO_SEPARATE
     * sets the separate flag.
     */
    enum VideoModeEnum {
        SHORT_VIDEO(15F, 1F, false),
        SHORT_VIDEO_SEPARATE(10F, 1F, true),
        LONG_VIDEO(60F, 3F, false),
        GIF_VIDEO(3.5F, 1F, false),
        XUE_FEI_VIDEO(10F, 1F, false);

        private float mMaxDuration;
        private float mMinDuration;
        private boolean mNeedSeparate;

        VideoModeEnum(float maxTime, float minTime, boolean needSeparate) {
            this.mMaxDuration = maxTime;
            this.mMinDuration = minTime;
            this.mNeedSeparate = needSeparate;
        }

        public float getMaxDuration() {
            return mMaxDuration;
        }

        public float getMinDuration() {
            return mMinDuration;
        }

        public boolean isNeedSeparate() {
            return mNeedSeparate;
        }

        /**
         * Only the maximum can be changed. Enum constants are shared, so a change applies to every
         * user of that mode for the rest of the process.
         */
        public void setMaxDuration(float maxDuration) {
            this.mMaxDuration = maxDuration;
        }
    }

    /**
     * Presenter for the bottom bar: camera switch, take and video buttons, and the H5 entrance.
     */
    abstract class SelfieCameraBottomPresenter extends BaseContractPresenter<SelfieCameraBottomView> {
        public abstract void onSwitchCamera();

        public abstract void setVideoRecording(boolean isRecording);

        public abstract boolean isVideoRecording();

        public abstract void onTakePictureClick();

        public abstract void onVideoClick();

        public abstract void setTakeEnabled(boolean enabled);

        public abstract boolean isH5Entrance();

        public abstract void showH5Entrance();

        public abstract void hideH5Entrance();
    }

    /**
     * canShowEntrance and isRecordingVideo let the presenter ask about the view's state before it
     * shows the entrance.
     */
    interface SelfieCameraBottomView extends MvpView {

        void showEntranceData(SelfieH5EntranceResultBean resultBean);

        void showEntranceAnimation(AnimationDrawable animationDrawable);

        boolean canShowEntrance();

        boolean isRecordingVideo();
    }
}
