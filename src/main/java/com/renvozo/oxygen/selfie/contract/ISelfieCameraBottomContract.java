/*
 * Declares the bottom bar contract and the video modes used for recording. Each VideoModeEnum
 * constant carries a maximum and a minimum duration and a flag for separate recording. The
 * presenter starts and stops recording, manages body slim mode and its bubble, and reaches the
 * camera through getCameraProtocol. The view shows the H5 entrance and plays the slim animation.
 */
package com.renvozo.oxygen.selfie.contract;

import android.graphics.drawable.AnimationDrawable;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.data.entity.SelfieH5EntranceResultBean;

public interface ISelfieCameraBottomContract {

    /**
     * Example: LONG_VIDEO allows at most 60 and needs at least 3, in the same unit for every mode;
     * SHORT_VIDEO_SEPARATE is the only mode with the separate flag set.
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
         * Enum constants are single shared instances, so this changes the maximum seen by every
         * later reader of that constant. The minimum and the separate flag have no setters and
         * cannot change.
         */
        public void setMaxDuration(float maxDuration) {
            this.mMaxDuration = maxDuration;
        }
    }

    /**
     * Presenter for the bottom bar: the take and record button, the body slim bubble and the H5
     * entrance. The camera itself is reached through the screen's presenter.
     */
    abstract class SelfieCameraBottomPresenter extends BaseContractPresenter<SelfieCameraBottomView> {

        public abstract SelfieCameraContract.Presenter getCameraProtocol();

        public abstract void initData();

        public abstract void reloadData();

        public abstract void startRecord();

        public abstract void stopRecord();

        public abstract boolean isVideoSupported();

        public abstract boolean isBodySlimMode();

        public abstract void setBodySlimMode(boolean bodySlimMode);

        public abstract void setBodySlimBubbleEnabled(boolean enabled);

        public abstract void onBodySlimBubbleClicked();
    }

    interface SelfieCameraBottomView extends MvpView {

        void showH5Entrance(SelfieH5EntranceResultBean resultBean);

        void playSlimAnimation(AnimationDrawable animationDrawable);

        /**
         * Lets the presenter check what the screen is showing before it acts on the bottom bar.
         */
        boolean isSubFragmentVisible();

        boolean isSlimBubbleShowing();
    }
}
