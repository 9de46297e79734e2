/*
 * Passes PriorityPool one core thread, one maximum thread and an unbounded LinkedBlockingQueue,
 * which is first in, first out.
 */
package com.renvozo.oxygen.framework.common.util.task.policy;

import com.renvozo.oxygen.framework.common.util.task.pool.PriorityPool;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 单线程池：任务按提交顺序逐个执行；空闲时可用
 */
public class SinglePolicy extends PriorityPool {

    public SinglePolicy() {
        super("single-pool", 1, 1, new LinkedBlockingQueue<Runnable>());
    }
}
