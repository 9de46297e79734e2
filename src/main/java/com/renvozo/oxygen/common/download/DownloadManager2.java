/*
 * Queues downloads keyed by each task's unique key and runs each one through HttpClientManager in
 * a pooled background task. It reports wait, start, progress, success and failure to registered
 * listeners. A task's key sits in tasks from queueing until its transfer returns. If the key is
 * removed while the transfer runs, doDownload treats the result as cancelled and sends nothing.
 * Task state is 5 when queued, 2 once the transfer starts, and then 1 on success or 0 on failure.
 * Listener events are posted to the main looper, and listeners is read and changed under listLock.
 */
package com.renvozo.oxygen.common.download;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.api.net.HttpClientManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager2<Ob extends DownloadListener> {

    private static final String TAG = "a";
    /**
     * Static, so every manager instance posts to the same main-looper handler.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by unique key. The download methods drop a request whose key is already present.
     */
    protected ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Taken only around the removals in doDownload.
     */
    private final Object filterLock = new Object();
    protected final Object listLock = new Object();
    protected List<Ob> listeners = new ArrayList();

    private boolean isSameState(int state, int state2) {
        return state == state2;
    }

    public void clearListeners() {
        synchronized (this.listLock) {
            this.listeners.clear();
        }
    }

    /**
     * There is no duplicate check, so adding the same listener twice makes it receive every event
     * twice.
     */
    public void addListener(Ob listener) {
        synchronized (this.listLock) {
            this.listeners.add(listener);
        }
    }

    /**
     * Calls listeners on the caller's thread. doDownload calls it from a main-thread post.
     */
    protected void notifyStart(DownloadTask task) {
        synchronized (this.listLock) {
            if (this.listeners != null) {
                if (this.listeners.size() > 0) {
                    for (DownloadListener mListener : this.listeners) {
                        if (mListener != null) {
                            mListener.onDownLoadStart(task);
                        }
                    }
                }
            }
        }
    }

    protected void notifyProgress(final DownloadTask task, final int i) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager2.this.listLock) {
                    if (DownloadManager2.this.listeners != null) {
                        if (DownloadManager2.this.listeners.size() > 0) {
                            for (DownloadListener mListener : DownloadManager2.this.listeners) {
                                if (mListener != null) {
                                    mListener.onDownLoadProgress(task, i);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Progress and state are reset on the calling thread before the post, so the task already
     * reads 0 and 0 when listeners run.
     */
    public void notifyFail(final DownloadTask task, final DownloadError error) {
        Debug.d("DownLoader : invoke onDownLoadFail , key = " + task.getUniqueKey());
        task.setDownloadProgress(0);
        task.setDownloadState(0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager2.this.listLock) {
                    if (DownloadManager2.this.listeners != null) {
                        if (DownloadManager2.this.listeners.size() > 0) {
                            for (DownloadListener mListener : DownloadManager2.this.listeners) {
                                if (mListener != null) {
                                    mListener.onDownLoadFail(task, error);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Skips the task silently when its key, URL or save path is empty or its key is already
     * tracked. putIfAbsent checks and claims the key in one atomic step, so two callers racing
     * with one key start one download. doDownload always runs with sync true here.
     */
    public void download(@NonNull final DownloadTask task, @Nullable final DownloadVerifier verifier, boolean z) {
        if (!(TextUtils.isEmpty(task.getUniqueKey()) || TextUtils.isEmpty(task.getDownloadUrl()) || TextUtils.isEmpty(task.getAbsoluteSavePath()) || this.tasks.putIfAbsent(task.getUniqueKey(), task) != null)) {
            task.setDownloadState(5);
            task.setDownloadProgress(0);
            notifyWait(task);
            // z true gives priority 0, otherwise 75.
            int i = z ? 0 : 75;
            SingleTaskBuilder.of(new SingleTask("base_download") {
                @Override
                protected void doWork() {
                    Debug.d(TAG, "[async] [127] base_download");
                    DownloadManager2.this.doDownload(true, task, null, verifier);
                }
            }).setPriority(i).setScheduler(TaskPools.getCachedPool()).start();
        }
    }

    public void downloadAll(@NonNull List<? extends DownloadTask> dTask, @Nullable final DownloadFilter filter, @Nullable final DownloadVerifier verifier, boolean z) {
        List<DownloadTask> arrayList = new ArrayList<>();
        for (final DownloadTask downloadTask : dTask) {
            // Keys enter tasks only in the second loop, so two entries with the same key in one
            // list both pass this check, both get a wait event and are both scheduled. The second
            // put replaces the first.
            if (!(TextUtils.isEmpty(downloadTask.getUniqueKey()) || TextUtils.isEmpty(downloadTask.getDownloadUrl()) || TextUtils.isEmpty(downloadTask.getAbsoluteSavePath()) || this.tasks.containsKey(downloadTask.getUniqueKey()))) {
                downloadTask.setDownloadState(5);
                downloadTask.setDownloadProgress(0);
                notifyWait(downloadTask);
                arrayList.add(downloadTask);
            }
        }
        // Here z true gives priority 25, not 0 as in the single-task methods. Every wait event is
        // sent before any download is scheduled.
        int i = z ? 25 : 75;
        for (final DownloadTask downloadTask2 : arrayList) {
            this.tasks.put(downloadTask2.getUniqueKey(), downloadTask2);
            SingleTaskBuilder.of(new SingleTask("base_ddownloadEqueue") {
                @Override
                protected void doWork() {
                    Debug.d(TAG, "[async] [129] base_downloadEqueue");
                    DownloadManager2.this.doDownload(true, downloadTask2, filter, verifier);
                }
            }).setPriority(i).setScheduler(TaskPools.getCachedPool()).start();
        }
    }

    /**
     * Does nothing and sends no event when the task's state is 2 or 1, which onStart and
     * notifySuccess set. Otherwise the task fails at once with -1 if the filter rejects it. If the
     * filter accepts it, HttpClientManager.download runs, and its returned string decides between
     * success and failure.
     */
    protected void doDownload(boolean sync, @NonNull final DownloadTask task, DownloadFilter filter, @Nullable final DownloadVerifier verifier) {
        boolean error;
        DownloadError download;
        if (!(task.getCommonDownloadState() == 2 || task.getCommonDownloadState() == 1)) {
            // If the key was cleared between queueing and this point, this put tracks it again, so
            // the transfer runs and reports as usual.
            this.tasks.put(task.getUniqueKey(), task);
            if (filter == null || filter.accept(task)) {
                String download2 = HttpClientManager.getInstance().download(task.getDownloadUrl(), task.getAbsoluteSavePath(), new com.renvozo.oxygen.framework.common.api.interfaces.DownloadListener() {
                    @Override
                    public void onStart() {
                        task.setDownloadState(2);
                        // listeners is read here without listLock. When it is empty, no start post
                        // is made at all.
                        if (DownloadManager2.this.listeners != null) {
                            if (DownloadManager2.this.listeners.size() > 0) {
                                Debug.d("DownLoader : invoke onDownLoadStart , key = " + task.getUniqueKey() + " , url = " + task.getDownloadUrl());
                                DownloadManager2.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownloadManager2.this.notifyStart(task);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onProgress(int i) {
                        // hasActiveTasks checks the whole map, not this key. Values of 100 and
                        // repeats of the stored value are skipped, so 100 is only set by
                        // notifySuccess.
                        if (DownloadManager2.this.hasActiveTasks() && DownloadManager2.this.isSameState(task.getCommonDownloadState(), 2)) {
                            if (i < 100 && task.getDownloadProgress() != i) {
                                task.setDownloadProgress(i);
                                Debug.d("DownLoader : invoke onDownLoadProgress , key = " + task.getUniqueKey() + " , progress = " + i);
                                DownloadManager2.this.notifyProgress(task, i);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String str, Exception exception) {
                        Debug.d("DownLoader : invoke onException , key = " + task.getUniqueKey());
                    }

                    @Override
                    public void onSuccess() {
                        Debug.d("DownLoader : invoke onFinish , key = " + task.getUniqueKey());
                    }
                }, 20000L, 30000L);
                // A missing key means the task was removed while transferring. error stays true
                // only while the key is still tracked.
                if (this.tasks.get(task.getUniqueKey()) == null) {
                    error = false;
                } else {
                    error = true;
                }
                synchronized (this.filterLock) {
                    // The key is removed before any notify call, so BatchDownloadManager sees a
                    // map without this key when it checks for completion.
                    this.tasks.remove(task.getUniqueKey());
                }
                // Cancelled path: no success or failure is reported, so subclass counters are not
                // updated for this task.
                if (!error) {
                    Debug.d("DownLoader : invoke onDownLoadCancel , key = " + task.getUniqueKey());
                    return;
                }
                if ("success".equals(download2)) {
                    // With sync false, verify runs on the main thread and its result is ignored.
                    // No success or failure event is sent. verify is skipped when no verifier is
                    // given.
                    if (!sync) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (verifier != null) {
                                    verifier.verify(task);
                                }
                            }
                        });
                        return;
                    } else if (verifier == null || verifier.verify(task)) {
                        notifySuccess(task);
                        return;
                    } else {
                        download = new DownloadError(-2, "数据校验发生错误");
                    }
                } else {
                    // The save path goes to FileUtils.deleteFile only when no progress was ever recorded for this
                    // task.
                    if (task.getDownloadProgress() == 0) {
                        com.renvozo.library.util.file.FileUtils.deleteFile(task.getAbsoluteSavePath());
                    }
                    Debug.d("DownLoader : invoke onDownLoadFail , key = " + task.getUniqueKey());
                    download = new DownloadError(-1, "网络发生错误");
                }
                // Both the verification error (-2) and the transfer error (-1) are reported here.
                notifyFail(task, download);
                return;
            }
            // Filter rejected the task: the key is released and a -1 error is sent, although no
            // transfer ran and no file is deleted.
            synchronized (this.filterLock) {
                this.tasks.remove(task.getUniqueKey());
            }
            notifyFail(task, new DownloadError(-1, "网络发生错误"));
        }
    }

    /**
     * Same checks and priorities as download(task, verifier, z), but onThread becomes doDownload's
     * sync, so false takes its main-thread verify branch.
     */
    public void download(boolean z, boolean onThread, final DownloadTask task, @Nullable final DownloadVerifier verifier) {
        if (!(TextUtils.isEmpty(task.getUniqueKey()) || TextUtils.isEmpty(task.getDownloadUrl()) || TextUtils.isEmpty(task.getAbsoluteSavePath()) || this.tasks.putIfAbsent(task.getUniqueKey(), task) != null)) {
            task.setDownloadState(5);
            task.setDownloadProgress(0);
            notifyWait(task);
            int i = z ? 0 : 75;
            SingleTaskBuilder.of(new SingleTask("base_downloadAndUnzipAtThread") {
                @Override
                protected void doWork() {
                    Debug.d(TAG, "[async] [128] base_downloadAndUnzipAtThread");
                    DownloadManager2.this.doDownload(onThread, task, null, verifier);
                }
            }).setPriority(i).setScheduler(TaskPools.getCachedPool()).start();
        }
    }

    /**
     * Progress 100 and state 1 are set before the post. State 1 makes a later doDownload of the
     * same task object do nothing.
     */
    public void notifySuccess(final DownloadTask task) {
        Debug.d("DownLoader : invoke onDownLoadSucceed , key = " + task.getUniqueKey());
        task.setDownloadProgress(100);
        task.setDownloadState(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager2.this.listLock) {
                    if (DownloadManager2.this.listeners != null) {
                        if (DownloadManager2.this.listeners.size() > 0) {
                            for (DownloadListener mListener : DownloadManager2.this.listeners) {
                                if (mListener != null) {
                                    mListener.onDownLoadSucess(task);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts queued tasks as well as running ones, since keys enter tasks when queued.
     */
    public boolean hasActiveTasks() {
        return this.tasks.size() > 0;
    }

    /**
     * Removes only the first equal entry, so a listener added twice stays registered once.
     */
    public boolean removeListener(Ob listener) {
        synchronized (this.listLock) {
            int indexOf = this.listeners.indexOf(listener);
            if (indexOf >= 0) {
                this.listeners.remove(indexOf);
                return true;
            }
            return false;
        }
    }

    /**
     * Logged on the calling thread; listeners are called later on the main thread.
     */
    protected void notifyWait(final DownloadTask task) {
        Debug.d("DownLoader : invoke onDownLoadWait , key = " + task.getUniqueKey() + " , url = " + task.getDownloadUrl());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager2.this.listLock) {
                    if (DownloadManager2.this.listeners != null) {
                        if (DownloadManager2.this.listeners.size() > 0) {
                            for (DownloadListener mListener : DownloadManager2.this.listeners) {
                                if (mListener != null) {
                                    mListener.onDownLoadWait(task);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true for queued and running tasks alike, and false for a null task or an empty key.
     */
    public boolean isDownloading(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.getUniqueKey())) {
            return false;
        }
        if (this.tasks != null) {
            return this.tasks.containsKey(task.getUniqueKey());
        }
        return false;
    }

    /**
     * doDownload calls accept once before the transfer, and a null filter accepts every task.
     */
    public interface DownloadFilter<T extends DownloadTask> {
        boolean accept(T t);
    }
}
