/*
 * Passes PriorityPool the name business-pool and a thread count of 4.
 */
package com.renvozo.oxygen.framework.common.util.task.pool;

/**
 * 复杂业务处理线程池：固定4个线程，有空闲线程时可用
 */
public class BusinessPolicy extends PriorityPool {

    public BusinessPolicy() {
        super("business-pool", 4);
    }
}
