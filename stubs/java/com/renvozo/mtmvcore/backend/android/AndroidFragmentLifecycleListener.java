package com.renvozo.mtmvcore.backend.android;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the GL backend's fragment lifecycle listener: the hosting fragment forwards its
 * lifecycle here.
 */
public interface AndroidFragmentLifecycleListener extends AndroidLifecycleListener {
    void onAttach(Fragment fragment, Context context);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onDestroy(Fragment fragment);

    void onDetach(Fragment fragment);
}
