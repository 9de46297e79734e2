/*
 * Empty marker type that view interfaces extend so presenters can detect them.
 */
package com.renvozo.mvp.base.view;

public interface MvpView {
}
