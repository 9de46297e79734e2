/*
 * Base activity that serves as both view and MvpCallback for a delegate it builds around itself on
 * first use, and forwards its lifecycle callbacks to it. Through the delegate, onCreate stores the
 * presenter from createPresenter here and attaches this activity to it, and onDestroy detaches it.
 * Subclasses must implement V, since getMvpView casts this.
 */
package com.renvozo.mvp.base.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.renvozo.mvp.base.MvpCallback;
import com.renvozo.mvp.base.delegate.ActivityMvpDelegate;
import com.renvozo.mvp.base.delegate.ActivityMvpDelegateImpl;

public abstract class MvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>>
        extends FragmentActivity
        implements MvpCallback<V, P>, MvpView {
    protected ActivityMvpDelegate mvpDelegate;

    private P presenter;

    protected ActivityMvpDelegate<V, P> getMvpDelegate() {

        if (mvpDelegate == null) {
            mvpDelegate = new ActivityMvpDelegateImpl<>(this, this);
        }

        return mvpDelegate;
    }

    protected void keepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public V getMvpView() {
        return (V) this;
    }

    @Override
    public P getPresenter() {
        // If called before onCreate, this creates a presenter that onCreate then replaces with a
        // new one through setPresenter.
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        getMvpDelegate().onContentChanged();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a subclass that calls super.onCreate first already has an
        // attached presenter afterwards.
        getMvpDelegate().onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getMvpDelegate().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * Static, so one timestamp is shared by every instance in the process.
     */
    private static long lastClickTime;

    /**
     * True when less than minMillSec has passed since the previous call, and the timestamp updates
     * either way. With minMillSec 500 and calls at 1000 and 1300 ms it returns true, and a third
     * call at 1700 is measured from 1300, so it is also true. The first call compares against 0
     * and is false.
     */
    public static synchronized boolean isFastClick(long minMillSec) {
        long time = System.currentTimeMillis();
        boolean isFast = (time - lastClickTime < minMillSec);
        lastClickTime = System.currentTimeMillis();
        return isFast;
    }

}
