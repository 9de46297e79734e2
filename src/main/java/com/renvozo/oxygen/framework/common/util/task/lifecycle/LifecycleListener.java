/*
 * Callbacks that LifecycleHandle forwards from its host, one per event.
 */
package com.renvozo.oxygen.framework.common.util.task.lifecycle;

/**
 * 页面生命周期回调
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
