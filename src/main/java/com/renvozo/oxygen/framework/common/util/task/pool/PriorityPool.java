/*
 * Wraps one ThreadPoolExecutor, built in the constructor and returned by getExecutorService.
 * Subclasses pass a name with sizes and a queue, or a thread count that gets a priority-ordered
 * queue. Workers are daemon threads, and idle ones, core threads included, end after 30 seconds.
 */
package com.renvozo.oxygen.framework.common.util.task.pool;

import com.renvozo.oxygen.framework.common.util.task.ThreadPoolProvider;
import com.renvozo.oxygen.framework.common.util.task.priority.PriorityLevels;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池基类：默认按任务优先级排队；有空闲线程时可用
 */
public abstract class PriorityPool implements ThreadPoolProvider {

    private final ThreadPoolExecutor executor;

    protected PriorityPool(final String name, int core, int max, BlockingQueue<Runnable> queue) {
        executor = new ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered from 1 per pool, e.g. name-1, name-2.
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // Without this, core threads would never time out, and an idle pool would keep its threads
        // alive.
        executor.allowCoreThreadTimeOut(true);
    }

    protected PriorityPool(String name, int threads) {
        // Core equals max, and the unbounded PriorityBlockingQueue hands out the highest-priority
        // task first.
        this(name, threads, threads, new PriorityBlockingQueue<Runnable>(16, PriorityLevels.COMPARATOR));
    }

    @Override
    public ThreadPoolExecutor getExecutorService() {
        return executor;
    }

    @Override
    public boolean isAvailable() {
        // Compares tasks running now with the maximum: 2 of 3 busy gives true, 3 of 3 gives false.
        return executor.getActiveCount() < executor.getMaximumPoolSize();
    }
}
