/*
 * Contract a host implements so a lifecycle delegate can create, store and fetch its presenter and
 * view.
 */
package com.renvozo.mvp.base;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public interface MvpCallback<V extends MvpView, P extends MvpPresenter> {

    P createPresenter();


    P getPresenter();


    V getMvpView();


    void setPresenter(P presenter);
}
