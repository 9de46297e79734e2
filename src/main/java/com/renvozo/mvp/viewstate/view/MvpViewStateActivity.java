package com.renvozo.mvp.viewstate.view;

import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.presenter.ViewStateMvpView;

/**
 * 具有ViewState功能的Activity
 *
 * @see MvpBaseActivity
 * @see MvpViewStateFragment
 * @see MvpRestorableParcelableViewState
 */
public abstract class MvpViewStateActivity<V extends ViewStateView, P extends MvpPresenter<V>, VS extends Object>
        extends MvpBaseActivity<V, P>
        implements ViewStateMvpView<V, P> {
}
