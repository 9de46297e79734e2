/*
 * Declares a presenter with a single commit step over an empty view, inheriting the controller and
 * panel links from BaseContractPresenter.
 */
package com.renvozo.oxygen.selfie.contract.type;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface ProcessContract {
    interface ProcessView extends MvpView {
    }

    abstract class ProcessPresenter extends BaseContractPresenter<ProcessView> {
        public abstract void commit();
    }
}
