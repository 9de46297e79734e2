package com.renvozo.mvp.lce.viewstate.view;

import com.renvozo.mvp.lce.view.LceView;
import com.renvozo.mvp.viewstate.view.ViewStateView;

/**
 * loading, content, error状态并且具有viewstate功能的view接口
 *
 * @see LceView
 * @see MvpLceViewStateFragment
 * @see MvpLceViewStateActivity
 */
public interface LceViewStateView extends LceView, ViewStateView {
}
