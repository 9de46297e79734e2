package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;
import com.renvozo.oxygen.selfie.presenter.SelfieCameraSuitPresenter;

public interface SuitContract {

    /**
     * Presenter for the suit list. Its view shows download states and the no-network, no-Wi-Fi
     * and unavailable prompts.
     */
    abstract class SuitPresenter extends BaseContractPresenter<SuitView> {
        /**
         * Called with the new suit and how it was chosen.
         */
        public abstract void onSuitChanged(OxygenSuitBean suitBean, SelfieCameraSuitPresenter.UserOperatingTypeEnum operatingType);

        /**
         * True when the suit can be applied now; otherwise it starts its download or a prompt.
         */
        public abstract boolean prepareSuit(OxygenSuitBean suitBean);

        public abstract void refreshSuits();

        public abstract void retryDownload();

        public abstract void updateAlpha(int selectedAlpha);

        public abstract void onRelease();
    }

    interface SuitView extends MvpView{
        /**
         * The suit's download state changed.
         */
        void onSuitUpdated(OxygenSuitBean suitBean);

        void onItemRangeInserted(int positionStart, int itemCount);

        void showNoNetworkPopup();

        void showUnavailable();

        void showNoWifiPopup();
    }
}
