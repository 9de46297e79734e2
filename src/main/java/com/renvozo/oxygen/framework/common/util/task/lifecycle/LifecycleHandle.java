/*
 * Keeps listeners in a weak-keyed synchronized set. A listener held by nothing else can be
 * garbage-collected and then stops getting events, and adding the same listener twice keeps one
 * entry.
 */
package com.renvozo.oxygen.framework.common.util.task.lifecycle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 一个页面（或整个应用）的生命周期，把事件分发给登记的监听
 */
public class LifecycleHandle {

    private final Set<LifecycleListener> listeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>()));

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    void onStart() {
        for (LifecycleListener listener : snapshot()) {
            listener.onStart();
        }
    }

    void onStop() {
        for (LifecycleListener listener : snapshot()) {
            listener.onStop();
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : snapshot()) {
            listener.onDestroy();
        }
    }

    private LifecycleListener[] snapshot() {
        // Copying under the set's lock gives a consistent view, and dispatching from the copy lets
        // a listener add or remove listeners while it is being called.
        synchronized (listeners) {
            return listeners.toArray(new LifecycleListener[0]);
        }
    }
}
