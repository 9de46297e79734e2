package com.renvozo.mvp.viewstate;

import android.os.Parcelable;

import com.renvozo.mvp.viewstate.view.ViewStateView;

/**
 * 一个ViewState可以序列化成Parcelable<br/>
 * <p>
 * 你必须自己实现{@link Parcelable}去正确的保存一个ViewState<br/>
 */
public interface MvpRestorableParcelableViewState<V extends ViewStateView> extends Parcelable {
}
