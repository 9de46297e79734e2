/*
 * Hands out the LifecycleHandle that listeners register on. For a FragmentActivity, or a Fragment
 * attached to one, on the main thread, it adds a single LifecycleFragment to that host's fragment
 * manager and returns its handle, which the fragment's onStart, onStop and onDestroy drive. Every
 * other case returns applicationHandle, which nothing here ever dispatches to.
 */
package com.renvozo.oxygen.framework.common.util.task.lifecycle;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 取页面的生命周期：Activity/Fragment 上挂一个无界面的 Fragment 转发其生命周期；
 * 其他 Context 或非主线程取应用的生命周期（不会停止）
 */
public class LifecycleManager {

    private static final String TAG = "task_lifecycle";
    private static final LifecycleManager INSTANCE = new LifecycleManager();

    private final LifecycleHandle applicationHandle = new LifecycleHandle();

    public static LifecycleManager getInstance() {
        return INSTANCE;
    }

    public LifecycleHandle get(Context context) {
        if (context instanceof FragmentActivity) {
            return get((FragmentActivity) context);
        }
        return applicationHandle;
    }

    public LifecycleHandle get(FragmentActivity activity) {
        // Off the main thread, or for a finishing Activity, applicationHandle comes back; the
        // fragment transaction below must run on the main thread.
        if (!isMainThread() || activity.isFinishing()) {
            return applicationHandle;
        }
        return get(activity.getSupportFragmentManager());
    }

    public LifecycleHandle get(Fragment fragment) {
        if (!isMainThread() || fragment.getActivity() == null) {
            return applicationHandle;
        }
        // The child fragment manager ties the handle to this fragment's lifecycle rather than the
        // activity's.
        return get(fragment.getChildFragmentManager());
    }

    private LifecycleHandle get(FragmentManager manager) {
        LifecycleFragment fragment = (LifecycleFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new LifecycleFragment();
            // commitNow adds the fragment at once, so the next lookup by tag finds it instead of
            // adding a second one. Allowing state loss lets the commit run after the host's state
            // has been saved.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment.handle;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 无界面的 Fragment，把宿主的生命周期转给 LifecycleHandle
     */
    public static class LifecycleFragment extends Fragment {

        final LifecycleHandle handle = new LifecycleHandle();

        @Override
        public void onStart() {
            super.onStart();
            handle.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
            handle.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handle.onDestroy();
        }
    }
}
