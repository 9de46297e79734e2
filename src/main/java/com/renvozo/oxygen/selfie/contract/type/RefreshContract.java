/*
 * Declares a presenter with a single refresh call over an empty view, inheriting the controller
 * and panel links from BaseContractPresenter.
 */
package com.renvozo.oxygen.selfie.contract.type;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface RefreshContract {
    interface RefreshView extends MvpView {

    }

    abstract class RefreshPresenter extends BaseContractPresenter<RefreshView> {
        public abstract void refresh();
    }
}
