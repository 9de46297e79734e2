package com.renvozo.mvp.viewstate.presenter;

import com.renvozo.mvp.base.MvpCallback;

/**
 * 支持ViewState的回调接口
 */
public interface ViewStateMvpView extends MvpCallback {

}
