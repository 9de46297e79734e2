/*
 * Pairs a filter view with a presenter that loads filters and applies one by path. The view shows
 * FilterEntity lists along with a top id and whether the image is ready. The presenter inherits
 * the controller and panel links from BaseContractPresenter.
 */
package com.renvozo.oxygen.selfie.contract.filter;

import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.selfie.contract.base.BaseContractPresenter;

import java.util.List;

public interface FilterContract {
    interface FilterView extends MvpView {
        void showFilters(List<FilterEntity> filterEntities, int topId, boolean imageReady);
    }

    abstract class FilterPresenter extends BaseContractPresenter<FilterView> {

        public abstract void loadFilters();

        public abstract void applyFilter(String filterPath, FilterEntity filterEntity);
    }
}
