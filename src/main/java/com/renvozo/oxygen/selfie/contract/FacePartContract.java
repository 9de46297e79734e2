/*
 * Declares the face part presenter, which selects, reads and clears the chosen part and can
 * refresh it, with a view that adds nothing to MvpView.
 */
package com.renvozo.oxygen.selfie.contract;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface FacePartContract {

  abstract class FacePartPresenter extends BaseContractPresenter<FacePartView> {

    public abstract void selectPart(FacePartSubItemBean result);

    public abstract FacePartSubItemBean getSelectedPart();

    public abstract void clearSelection();

    public abstract void refreshPart();
  }

  interface FacePartView extends MvpView {

  }
}
