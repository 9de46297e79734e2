/*
 * Lifecycle callbacks a fragment forwards to a helper, plus a query for the last stage that helper
 * recorded.
 */
package com.renvozo.mvp.base.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;

public interface FragmentMvpDelegate<V extends MvpView, P extends MvpPresenter<V>> {

    /**
     * Stages recorded as matching callbacks arrive; DESTORY_VIEW and DESTORY are separate because
     * a fragment's view can be torn down while the fragment lives on.
     */
    enum FragmentState {
        VIEW_CREATED,
        CREATED,
        PAUSE,
        RESUME,
        DESTORY_VIEW,
        START,
        STOP,
        ACTIVITY_CREATED,
        ATTACH_ACTIVITY,
        DETACH_ACTIVITY,
        DESTORY,
    }

    void onDestroy();



    void onAttach(Activity activity);



    void onCreate(Bundle savedInstanceState);



    void onViewCreated(View view, @Nullable Bundle savedInstanceState);


    void onDestroyView();

    void onActivityCreated(Bundle savedInstanceState);


    void onPause();


    void onSaveInstanceState(Bundle outState);



   void onResume();


   void onStart();


   void onStop();


    void onDetach();



    FragmentState getFragmentState();

}
