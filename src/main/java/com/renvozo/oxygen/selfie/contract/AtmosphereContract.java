/*
 * Declares the atmosphere suit presenter, which selects, reads and clears the chosen suit and says
 * whether suits are enabled, with a view that adds nothing to MvpView.
 */
package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface AtmosphereContract {

  abstract class AtmospherePresenter extends BaseContractPresenter<AtmosphereView> {

    public abstract void selectSuit(AtmosphereSuitItemBean item);

    public abstract AtmosphereSuitItemBean getSelectedSuit();

    public abstract boolean isSuitEnabled();

    public abstract void clearSelection();
  }

  interface AtmosphereView extends MvpView {

  }
}
