package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraSuitPresenter;

public interface SuitContract {

    /**
     * Presenter for the suit list. Its view has loading, progress and retry states.
     */
    abstract class SuitPresenter extends BaseContractPresenter<SuitView> {
        /**
         * Called with the new suit and how it was chosen.
         */
        public abstract void onSuitChanged(OxygenSuitBean suitBean, SelfieCameraSuitPresenter.UserOperatingTypeEnum operatingType);

        public abstract boolean canSelect(OxygenSuitBean suitBean);

        public abstract void refreshSuits();

        public abstract void retryDownload();

        public abstract void updateAlpha(int selectedAlpha);

        public abstract void onRelease();
    }

    interface SuitView extends MvpView{
        /**
         * Progress is always reported together with a state value.
         */
        void updateProgress(int progress, int state);

        void showSuitInfo(OxygenSuitBean suitBean);

        void hideLoading();

        void showLoading();

        void showRetry();
    }
}
