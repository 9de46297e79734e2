/*
 * Declares a slider presenter that takes an integer value, can be enabled or disabled, and reports
 * whether undo and redo are possible. Its view declares nothing, and the controller and panel
 * links come from BaseContractPresenter.
 */
package com.renvozo.oxygen.selfie.contract.type;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

public interface SliderContract {
    interface SliderView extends MvpView {

    }

    abstract class SliderPresenter extends BaseContractPresenter<SliderView> {
        public abstract void setValue(int value);

        public abstract void setEnabled(boolean isEnable);

        public abstract boolean canUndo();

        public abstract boolean canRedo();
    }
}
