/*
 * Turns forwarded activity callbacks into presenter handling: onCreate builds a presenter through
 * the callback, hands it back to the host and attaches the host's view, and onDestroy detaches it.
 * The other callbacks only record their stage in state or do nothing. The host is reached only
 * through MvpCallback, so what it returns from getPresenter must be the instance passed to
 * setPresenter.
 */
package com.renvozo.mvp.base.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvozo.mvp.base.MvpCallback;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public class ActivityMvpDelegateImpl<V extends MvpView, P extends MvpPresenter> implements ActivityMvpDelegate {

    protected Activity activity;

    private MvpCallback<V, P> callback;

    /**
     * Latest stage seen; null until onCreate runs.
     */
    private ActivityState state;

    public ActivityMvpDelegateImpl(@NonNull Activity activity, MvpCallback<V, P> delegateCallback) {

        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        if (delegateCallback == null) {
            throw new NullPointerException("delegateCallback is null");
        }

        this.activity = activity;
        this.callback = delegateCallback;
    }

    /**
     * Fails fast, naming the activity, rather than going on with a null presenter.
     */
    private P newPresenter() {
        P presenter = callback.createPresenter();
        if (presenter == null) {
            throw new NullPointerException(
                "Presenter return from createPresenter() is null. Activity is " + activity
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
        // Detaches whatever presenter the host holds now; throws if getPresenter yields null.
        getPresenterOrThrow().detachView();
        state = ActivityState.DESTORY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        P presenter = newPresenter();
        // Stored before being read back, because a host such as MvpBaseActivity lazily creates a
        // new presenter in getPresenter when none is stored, which would attach the view to a
        // different instance.
        callback.setPresenter(presenter);
        getPresenterOrThrow().attachView(getViewOrThrow());
        state = ActivityState.CREATED;
    }



    @Override
    public void onPause() {
        this.state = ActivityState.PAUSE;
    }


    @Override
    public void onRestart() {
        this.state = ActivityState.RESTART;
    }


    @Override
    public void onResume() {
        this.state = ActivityState.RESUME;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {
        this.state = ActivityState.START;
    }

    @Override
    public void onStop() {
        this.state = ActivityState.STOP;
    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

    }
}
