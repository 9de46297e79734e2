/*
 * Declares a presenter for face part editing that selects a package, selects an item by index,
 * returns the current item, applies it and resets all face parts. Its view declares nothing of its
 * own, and the controller and panel links come from BaseContractPresenter.
 */
package com.renvozo.oxygen.selfie.contract.type;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.FacePartSubItemBean;
import com.renvozo.oxygen.framework.selfie.data.FacePartPackageBean;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface FacePartContract {

    interface FacePartView extends MvpView {

    }

    abstract class FacePartPresenter extends BaseContractPresenter<FacePartView> {
        public abstract void selectPackage(FacePartPackageBean packageBean);

        public abstract void selectItem(int currentItemIndex);

        public abstract FacePartSubItemBean getCurrentItem();

        public abstract void applyFacePart();

        public abstract void resetFaceParts();
    }
}
