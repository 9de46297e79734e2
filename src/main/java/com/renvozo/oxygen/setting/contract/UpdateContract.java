/*
 * Defines the update-check contract: the presenter's single checkUpdate call, and the view
 * callbacks it drives for loading state and the update dialog with its confirm runnable.
 */
package com.renvozo.oxygen.setting.contract;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.view.ViewStateView;
import com.renvozo.oxygen.setting.bean.UpdateData;

public interface UpdateContract {
    interface UpdateView extends ViewStateView {
        void showUpdateDialog(UpdateData updateData, Runnable runnable);

        void showLoading();

        void hideLoading();
    }

    abstract class UpdatePresenter extends MvpPresenter<UpdateView> {
        public abstract void checkUpdate();
    }
}
