/*
 * Acts as a process-wide hub that creates one download group per key and forwards every group's
 * per-task and batch events to its own listener list. It also keeps downloadingKeys, the unique
 * keys of tasks that have queued or started and not yet reported success or failure. Group events
 * reach it from each group's main-thread posts, so its callbacks run on the main thread.
 * getInstance must run before anything touches the static fields, since they are created there.
 */
package com.renvozo.oxygen.common.download;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadDispatcher implements BatchDownloadListener {

    /**
     * Static, and changed only by these callbacks. A task whose group is cancelled reports neither
     * success nor failure, so its key stays in the set.
     */
    public static Set<String> downloadingKeys;

    private static volatile DownloadDispatcher instance;

    private static Map<String,DownloadGroup> groups;

    private List<BatchDownloadListener> listeners;

    protected final Object lock = new Object();


    /**
     * Double-checked locking on the volatile instance. The two static collections are created in
     * the same locked block, so they exist once any caller holds an instance.
     */
    public static DownloadDispatcher getInstance(){
        if(instance == null){
            synchronized (DownloadDispatcher.class){
                if(instance == null){
                    instance = new DownloadDispatcher();
                    downloadingKeys = new HashSet<>();
                    groups = new HashMap<>(16);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the existing group for key, or creates one with this dispatcher registered as its
     * listener. Groups are never removed, so a key maps to the same group for the rest of the
     * process.
     */
    public synchronized DownloadGroup getGroup(String key){
        if(groups.containsKey(key)){
            return groups.get(key);
        }
        DownloadGroup group = new DownloadGroup();
        group.addListener(this);
        groups.put(key,group);
        return group;
    }


    @Override
    public void onAllDownLoadComplete(int successCount, int failureCount) {
        // Nothing is forwarded while listeners is null. Otherwise each non-null listener is called
        // in list order while lock is held.
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null){
                        listener.onAllDownLoadComplete(successCount, failureCount);
                    }
                }
            }
        }
    }

    @Override
    public void onAllDownLoadProgress(int progress) {
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null) {
                        listener.onAllDownLoadProgress(progress);
                    }
                }
            }
        }
    }

    @Override
    public void onDownLoadFail(DownloadTask task, DownloadError error) {
        // The key is removed before forwarding, so listeners that read downloadingKeys already see
        // the task as finished.
        downloadingKeys.remove(task.getUniqueKey());
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null) {
                        listener.onDownLoadFail(task, error);
                    }
                }
            }
        }
    }

    @Override
    public void onDownLoadProgress(DownloadTask task, int progress) {
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null) {
                        listener.onDownLoadProgress(task, progress);
                    }
                }
            }
        }
    }

    @Override
    public void onDownLoadStart(DownloadTask task) {
        // Added on start as well as on wait. The set makes the second add a no-op.
        downloadingKeys.add(task.getUniqueKey());
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null) {
                        listener.onDownLoadStart(task);
                    }
                }
            }
        }
    }

    @Override
    public void onDownLoadSucess(DownloadTask task) {
        downloadingKeys.remove(task.getUniqueKey());
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null) {
                        listener.onDownLoadSucess(task);
                    }
                }
            }
        }
    }

    @Override
    public void onDownLoadWait(DownloadTask task) {
        // The key counts as downloading from the moment the task is queued.
        downloadingKeys.add(task.getUniqueKey());
        synchronized (lock) {
            if (listeners != null) {
                for (BatchDownloadListener listener : listeners) {
                    if(listener != null) {
                        listener.onDownLoadWait(task);
                    }
                }
            }
        }
    }
}
