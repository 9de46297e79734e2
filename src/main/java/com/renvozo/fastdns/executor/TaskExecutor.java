/*
 * Runs background tasks on a single-thread executor that is created lazily, and builds bounded
 * pools on request.
 */
package com.renvozo.fastdns.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fastdns 的后台任务线程
 */
public class TaskExecutor {
    private static ExecutorService executor;

    public static synchronized void execute(Runnable task) {
        // Synchronized, so concurrent callers never create two executors; after shutdown, the next
        // call starts a fresh one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * 队列为空时才会超出核心线程数；已满 max 个线程时再提交的任务被拒绝。
     */
    public static ThreadPoolExecutor newThreadPool(int core, int max) {
        // Math.min keeps core no larger than max. With core 2 and max 4: two threads run, four
        // tasks queue, then threads three and four start, and after that tasks are rejected. Idle
        // threads above core end after 30 seconds.
        return new ThreadPoolExecutor(Math.min(core, max), max, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(max));
    }
}
