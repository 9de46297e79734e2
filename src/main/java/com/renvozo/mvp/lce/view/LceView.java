package com.renvozo.mvp.lce.view;

import com.renvozo.mvp.base.view.MvpView;

/**
 * 一个基础的有loading,data和error状态的view
 */
public interface LceView extends MvpView {
}
