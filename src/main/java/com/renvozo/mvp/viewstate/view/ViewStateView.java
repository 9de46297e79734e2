package com.renvozo.mvp.viewstate.view;

import com.renvozo.mvp.base.view.MvpView;

/**
 * 具有ViewState功能的View接口
 *
 * @see MvpBaseActivity
 * @see MvpBaseFragment
 */
public interface ViewStateView extends MvpView {
}
