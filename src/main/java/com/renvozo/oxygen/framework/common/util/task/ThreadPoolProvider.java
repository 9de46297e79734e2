/*
 * Supplies a ThreadPoolExecutor and an availability flag that TaskPools.pickPool checks in order.
 */
package com.renvozo.oxygen.framework.common.util.task;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池提供者
 */
public interface ThreadPoolProvider {

  ThreadPoolExecutor getExecutorService();

  boolean isAvailable();
}
