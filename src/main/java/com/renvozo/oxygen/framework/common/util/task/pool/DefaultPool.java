/*
 * The thread count is the number of cores plus one, so 8 cores give 9 threads; isAvailable always
 * returns true.
 */
package com.renvozo.oxygen.framework.common.util.task.pool;

/**
 * 默认线程池：CPU核数+1个线程，按优先级排队；始终可用
 */
public class DefaultPool extends PriorityPool {

    public DefaultPool() {
        super("default-pool", Runtime.getRuntime().availableProcessors() + 1);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
