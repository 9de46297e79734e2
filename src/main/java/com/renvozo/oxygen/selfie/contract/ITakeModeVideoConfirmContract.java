package com.renvozo.oxygen.selfie.contract;

import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordSaveModel;

public interface ITakeModeVideoConfirmContract {
    /**
     * Where the user goes after a recording is saved. Only the first two values carry labels here.
     */
    enum SaveResultTypeEnum {
        TO_PREVIEW, // 预览
        TO_SHARE, // 分享
        TO_CONFIRM,
        TO_WEIBO,
        TO_OPERATOR
    }

    abstract class TakeModeVideoConfirmPresenter extends MvpPresenter<TakeModeVideoConfirmView> {
        public abstract void saveState(Bundle outState);

        public abstract void restoreState(Bundle savedInstanceState);

        /**
         * The save outcome arrives together with the destination and the saved path.
         */
        public abstract void onSaveResult(SaveResultTypeEnum saveType, boolean resultSuccess, String savePath);

        public abstract void updateButtons(boolean hideCancel, boolean hideConfirm);

        public abstract int[] getPreviewSize();
    }

    interface TakeModeVideoConfirmView extends MvpView {
        void showVideoTitle(String tip);

        void showTitleDialog(String notSaveTitle, String notSaveTip);

        void showSaveResult(VideoRecordSaveModel videoRecord, SaveResultTypeEnum saveType);
    }
}
