/*
 * Tracks a download state per caller-chosen key and pushes each change to a callback registered
 * under the same key. A lazily created singleton holds two maps keyed by that observer id:
 * ProgressData in progressMap and ProgressCallback in observers. setState creates or updates the
 * entry while holding the instance lock and returns early when the state is unchanged. Only after
 * releasing the lock does it call onStateChanged, which looks up the callback and hands it the
 * current ProgressData read back through getProgressData.
 */
package com.renvozo.oxygen.framework.common.api.net;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.api.interfaces.ProgressCallback;

import java.util.HashMap;

public class DownloadManager2 {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadManager2 instance;

    private HashMap<Object, ProgressCallback> observers = new HashMap<Object, ProgressCallback>(16);
    private HashMap<Object, ProgressData> progressMap = new HashMap<Object, ProgressData>(16);

    private DownloadManager2() {
    }

    /**
     * Checks once without the lock for speed, then again inside it so two racing threads cannot
     * both construct an instance.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    private void saveProgress(ProgressData data, Object observerId) {
        progressMap.put(observerId, data);
    }

    public void setState(ProgressData.DownloadStateEnum state, Object observerId) {
        Debug.d("DownloadManager", "[setState] observerId = " + observerId + " state=" + state);
        synchronized (this) {
            ProgressData progressData = progressMap.get(observerId);
            if (progressData == null) {
                progressData = new ProgressData(state);
                saveProgress(progressData, observerId);
            } else {
                // A repeat of the current state stops here, so the callback fires only on an
                // actual change.
                if (progressData.state == state) {
                    return;
                }
                progressData.state = state;
                saveProgress(progressData, observerId);
            }
        }
        // Runs outside the synchronized block, so the callback executes without holding the
        // manager's lock.
        onStateChanged(observerId);
    }

    public void notifyObserver(Object observerId) {
        ProgressCallback callback = observers.get(observerId);
        if (callback != null) {
            callback.onStateChanged(getProgressData(observerId));
        }
    }

    public synchronized ProgressData getProgressData(Object observerId) {
        return progressMap.get(observerId);
    }

    public void onStateChanged(Object observerId) {
        notifyObserver(observerId);
    }

}
