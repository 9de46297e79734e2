/*
 * Lifecycle callbacks an activity forwards to a helper, which uses them to create and attach the
 * presenter and to record the activity's current stage.
 */
package com.renvozo.mvp.base.delegate;

import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public interface ActivityMvpDelegate<V extends MvpView, P extends MvpPresenter<V>> {

    /**
     * Stages recorded as the matching callbacks arrive.
     */
    enum ActivityState {
        CREATED, PAUSE, RESUME, START, STOP, RESTART, DESTORY
    }

    void onDestroy();


    void onCreate(Bundle savedInstanceState);


    void onPause();


    void onSaveInstanceState(Bundle outState);


    void onResume();

    void onPostCreate(Bundle savedInstanceState);


    void onStart();


    void onStop();


    void onRestart();


    void onContentChanged();

}
