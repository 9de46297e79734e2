/*
 * Declares the makeup suit presenter, which selects, reads and clears the chosen suit and reports
 * whether one is selected, with a view that adds nothing to MvpView.
 */
package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface MakeupContract {

  abstract class MakeupPresenter extends BaseContractPresenter<MakeupView> {

    public abstract void selectSuit(MakeupSuitItemBean result);

    public abstract boolean hasSelectedSuit();

    public abstract MakeupSuitItemBean getSelectedSuit();

    public abstract void clearSelection();
  }

  interface MakeupView extends MvpView {

  }
}
