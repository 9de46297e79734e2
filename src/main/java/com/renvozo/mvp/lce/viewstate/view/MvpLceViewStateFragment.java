package com.renvozo.mvp.lce.viewstate.view;

import android.view.View;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.lce.view.MvpLceFragment;
import com.renvozo.mvp.viewstate.presenter.ViewStateMvpView;

/**
 * 一个支持loading,content,error状态并且具有ViewState的Fragment
 *
 * @see MvpBaseActivity
 * @see MvpLceActivity
 * @see MvpLceViewStateActivity
 */
public abstract class MvpLceViewStateFragment<CV extends View, M, V extends LceViewStateView, P extends MvpPresenter<V>>
        extends MvpLceFragment<CV, V, P>
        implements LceViewStateView, ViewStateMvpView<V, P> {

}
