package com.renvozo.mvp.lce.viewstate.view;

import android.view.View;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.lce.view.LceView;
import com.renvozo.mvp.lce.view.MvpLceActivity;
import com.renvozo.mvp.viewstate.presenter.ViewStateMvpView;

/**
 * 一个支持loading,content,error状态并且具有ViewState的Activity
 *
 * @see MvpBaseActivity
 * @see MvpLceActivity
 * @see MvpLceViewStateFragment
 */
public abstract class MvpLceViewStateActivity<CV extends View, M, V extends LceViewStateView, P extends MvpPresenter<V>>
        extends MvpLceActivity<CV, V, P>
        implements LceView, ViewStateMvpView<V, P> {
}
