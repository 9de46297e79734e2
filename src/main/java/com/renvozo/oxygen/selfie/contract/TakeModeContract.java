package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface TakeModeContract {
    /**
     * Presenter of the beauty panel's body tab: the skeleton model it needs (support check,
     * download) and whether body slim applies to the current camera.
     */
    abstract class TakeModePresenter extends BaseContractPresenter<TakeModeView> {
        /**
         * True when the body tab can open now; otherwise the model check (and its download offer)
         * runs.
         */
        public abstract boolean isBodyTabEnabled();

        /**
         * True while the front camera is in use, where body slim does not apply.
         */
        public abstract boolean isBodySlimDisabled();

        public abstract boolean hasSkeletonModel();

        public abstract void onViewReady();

        public abstract void startDownload();

        public abstract void cancelDownload();
    }

    interface TakeModeView extends MvpView {
        /**
         * Hides the body tab when the device does not support body slim.
         */
        void setBodyTabVisible(boolean visible);

        void showSkeletonDownloadDialog();

        /**
         * Shows the download progress of the download group with this key.
         */
        void showMessageDialog(String message);

        void dismissMessageDialog();

        void showNetworkErrorDialog();

        void selectTabByType(int tabType);

        int getTabType();
    }
}
