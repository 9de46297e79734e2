/*
 * Adds batch totals to the single-download manager. Each queued task raises a total and a pending
 * count, and each success or failure lowers the pending count. Each per-task progress report is
 * followed by an overall percentage. When no task is tracked and nothing is pending, listeners get
 * one completion call with the success and failure counts, and the counts start again. Batch
 * events are posted to the main thread like the per-task ones.
 */
package com.renvozo.oxygen.common.download;

import com.renvozo.library.util.Debug.Debug;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 批量下载管理器
 */
public class BatchDownloadManager<Ob extends BatchDownloadListener> extends DownloadManager2<Ob> {
    /**
     * totalCount counts wait events since the last completion or group cancel. pendingCount counts
     * those still without a success or failure.
     */
    private AtomicInteger totalCount = new AtomicInteger(0);
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Raised from the thread that reports each result, and zeroed by checkAllComplete after each
     * completion and by resetCounts.
     */
    private int successCount = 0;
    private int failureCount = 0;

    /**
     * Starts the counts again from zero, for a group that stops tracking its downloads.
     */
    protected void resetCounts() {
        totalCount.set(0);
        pendingCount.set(0);
        successCount = 0;
        failureCount = 0;
    }

    /**
     * Runs on the main thread under listLock, the same lock that addListener and removeListener
     * take, so the list cannot change during the loop.
     */
    private void notifyAllProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listLock) {
                    if (listeners != null) {
                        if (listeners.size() > 0) {
                            for (BatchDownloadListener listener : listeners) {
                                if (listener != null)
                                    listener.onAllDownLoadProgress(progress);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Synchronized on the manager, so overlapping progress reports from several worker threads
     * compute one at a time. Returns 0 when totalCount is 0, which also avoids dividing by zero.
     */
    private synchronized int computeProgress() {

        int result = 0;
        if (totalCount.get() == 0) {
            result = 0;
        } else {
            int progressCompleted = 0;
            float progressAll = 0;
            Map map = tasks;
            for (DownloadTask task : (Collection<DownloadTask>) map.values()) {
                // Each tracked task adds progress/totalCount percent. The sum is a float so that
                // small shares are not lost to integer division. Waiting tasks are tracked at 0.
                float progress = task.getDownloadProgress() * 1f / totalCount.get();
                progressAll += progress;
            }

            // Tasks that left tasks without failing count as 100. Example: totalCount 4, two
            // tracked tasks at 50 and 30, one failure gives 12.5 + 7.5 = 20. unRecordProgress = 4
            // - 2 - 1 = 1 adds 25, so the result is 45 after the int cast truncates.
            int unRecordProgress = totalCount.get() - map.size() - failureCount;
            progressCompleted = (int) (progressAll + unRecordProgress * 100f / totalCount.get());
            result = progressCompleted;
        }

        return result;
    }

    protected void notifyAllComplete(int successTotal, int failTotal) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listLock) {
                    if (listeners != null) {
                        if (listeners.size() > 0) {
                            for (BatchDownloadListener listener : listeners) {
                                if (listener != null)
                                    listener.onAllDownLoadComplete(successTotal, failTotal);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The per-task event is posted first. The overall percentage is then computed on the calling
     * thread and posted after it.
     */
    @Override
    protected void notifyProgress(DownloadTask task, int progress) {
        super.notifyProgress(task, progress);
        int allProgress = computeProgress();
        Debug.d("MaterailDownLoadManager" + " : invoke onAllDownLoadProgress , key = " + task.getUniqueKey() + " , progress = " + allProgress+" , size : "+tasks.size());
        notifyAllProgress(allProgress);
    }

    @Override
    public void notifyFail(DownloadTask task, DownloadError error) {
        super.notifyFail(task, error);
        failureCount++;
        // The guard keeps pendingCount at zero or above.
        if(pendingCount.get() > 0) {
            pendingCount.decrementAndGet();
        }
        checkAllComplete();
    }

    @Override
    public void notifySuccess(DownloadTask task) {
        super.notifySuccess(task);
        successCount++;
        if(pendingCount.get() > 0) {
            pendingCount.decrementAndGet();
        }
        checkAllComplete();
    }

    @Override
    protected void notifyWait(DownloadTask task) {
        super.notifyWait(task);
        totalCount.incrementAndGet();
        pendingCount.incrementAndGet();
    }

    /**
     * doDownload removes a key from tasks before calling notifySuccess or notifyFail, so the last
     * result sees an empty map. The ints are passed by value, so zeroing them after the post does
     * not change what listeners receive.
     */
    protected void checkAllComplete(){
        if(tasks.size() == 0 && pendingCount.get() == 0){
            totalCount.set(0);
            notifyAllComplete(successCount, failureCount);
            Debug.d("DownLoader : invoke onAllDownLoadComplete ,success = " + successCount+" , failure = "+failureCount);
            successCount = 0;
            failureCount = 0;
        }
    }
}
