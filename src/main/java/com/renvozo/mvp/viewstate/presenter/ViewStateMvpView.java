package com.renvozo.mvp.viewstate.presenter;

import com.renvozo.mvp.base.MvpCallback;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

/**
 * 支持ViewState的回调接口
 */
public interface ViewStateMvpView<V extends MvpView, P extends MvpPresenter<V>> extends MvpCallback<V, P> {

}
