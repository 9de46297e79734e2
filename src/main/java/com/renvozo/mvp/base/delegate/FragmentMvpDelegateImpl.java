/*
 * Mirrors the activity helper for fragments, but the presenter is created, stored through
 * setPresenter and attached in onAttach, then detached in onDestroy. Between those calls each
 * callback only overwrites state, which getFragmentState exposes. onDestroyView does not detach,
 * so the presenter keeps its view across a teardown and rebuild of the fragment's view hierarchy.
 * The host must return from getPresenter the instance given to setPresenter.
 */
package com.renvozo.mvp.base.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.mvp.base.MvpCallback;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public class FragmentMvpDelegateImpl<V extends MvpView, P extends MvpPresenter> implements FragmentMvpDelegate {

    /**
     * Latest stage; onAttach sets ATTACH_ACTIVITY, and onCreate, which follows it, replaces that
     * with CREATED.
     */
    private FragmentState state;
    private Fragment fragment;

    private MvpCallback<V, P> callback;

    public FragmentMvpDelegateImpl(@Nullable Fragment fragment, MvpCallback<V, P> delegateCallback) {
        if (fragment == null) {
            throw new NullPointerException("fragment is null");
        }
        if (delegateCallback == null) {
            throw new NullPointerException("delegateCallback is null");
        }

        this.fragment = fragment;
        this.callback = delegateCallback;
    }

    private P newPresenter() {
        P presenter = callback.createPresenter();
        if (presenter == null) {
            throw new NullPointerException(
                    "Presenter return from createPresenter() is null. fragment is " + fragment
            );
        }
        return presenter;
    }

    private P getPresenterOrThrow() {
        P presenter = callback.getPresenter();
        if (presenter == null) {
            throw new NullPointerException("Presenter returned from getPresenter() is null");
        }
        return presenter;
    }

    private V getViewOrThrow() {
        V view = callback.getMvpView();
        if (view == null) {
            throw new NullPointerException("View returned from getMvpView() is null");
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Throws if the host no longer holds a presenter.
        getPresenterOrThrow().detachView();
        state = FragmentState.DESTORY;
    }

    @Override
    public void onAttach(Activity activity) {
        // A second onAttach on the same delegate builds and attaches a fresh presenter, replacing
        // the stored one.
        P presenter = newPresenter();
        callback.setPresenter(presenter);
        // Read back through getPresenter rather than using the local, so the instance the host
        // stores is the one that gets the view.
        getPresenterOrThrow().attachView(getViewOrThrow());
        state = FragmentState.ATTACH_ACTIVITY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        state = FragmentState.CREATED;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        state = FragmentState.VIEW_CREATED;
    }

    @Override
    public void onDestroyView() {
        state = FragmentState.DESTORY_VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        state = FragmentState.ACTIVITY_CREATED;
    }

    @Override
    public void onPause() {
        this.state = FragmentState.PAUSE;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        this.state = FragmentState.RESUME;
    }

    @Override
    public void onStart() {
        this.state = FragmentState.START;
    }

    @Override
    public void onStop() {
        this.state = FragmentState.STOP;
    }

    @Override
    public void onDetach() {
        this.state = FragmentState.DETACH_ACTIVITY;
    }

    @Override
    public FragmentState getFragmentState() {
        // Null until the first forwarded callback has set a stage.
        return state;
    }
}
