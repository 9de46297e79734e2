package com.renvozo.mvp.viewstate.view;

import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.presenter.ViewStateMvpView;

/**
 * 具有ViewState功能的Fragment
 *
 * @see MvpBaseFragment
 * @see MvpViewStateActivity
 * @see MvpRestorableParcelableViewState
 */
public abstract class MvpViewStateFragment<V extends ViewStateView, P extends MvpPresenter<V>, VS extends Object>
        extends MvpBaseFragment<V, P>
        implements ViewStateMvpView<V, P> {

}
