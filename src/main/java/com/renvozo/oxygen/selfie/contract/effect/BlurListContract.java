/*
 * Pairs a blur list view that shows loading, a list of BlurBean entries or an empty state with a
 * presenter that loads, selects, clears and refreshes blurs. The presenter also reports whether a
 * given entry is selected.
 */
package com.renvozo.oxygen.selfie.contract.effect;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.BlurBean;

import java.util.List;

public interface BlurListContract {
    interface BlurListView extends MvpView {

        void showLoading();

        void showBlurList(List<BlurBean> blurBeans);

        void showEmpty();

        void hideLoading();
    }

    abstract class BlurListPresenter extends MvpPresenter<BlurListView>{
        public abstract boolean isBlurSelected(BlurBean bean);

        public abstract void loadBlurList();

        /**
         * Takes no argument, so which blur gets selected is up to the implementation.
         */
        public abstract void selectBlur();

        public abstract void clearBlur();

        public abstract void refreshBlurs();
    }
}
