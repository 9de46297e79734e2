/*
 * Passes zero core and 64 maximum threads with a SynchronousQueue, which holds no waiting tasks.
 */
package com.renvozo.oxygen.framework.common.util.task.pool;

import java.util.concurrent.SynchronousQueue;

/**
 * 缓存线程池：任务不排队，每个任务一个线程（至多64个），空闲线程30秒后回收
 */
public class CachedPool extends PriorityPool {

    public CachedPool() {
        super("cached-pool", 0, 64, new SynchronousQueue<Runnable>());
    }
}
