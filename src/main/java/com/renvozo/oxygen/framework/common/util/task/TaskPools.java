/*
 * Holds three lazily built pool providers, business, cached and default, and picks one for each
 * task. Each getter uses double-checked locking on the class with a volatile field, so a provider
 * is built once and seen fully built by other threads.
 */
package com.renvozo.oxygen.framework.common.util.task;

import com.renvozo.oxygen.framework.common.util.task.pool.BusinessPolicy;
import com.renvozo.oxygen.framework.common.util.task.pool.CachedPool;
import com.renvozo.oxygen.framework.common.util.task.pool.DefaultPool;

import java.util.concurrent.ExecutorService;

/**
 * 线程池管理
 */
public class TaskPools {

  private static volatile ThreadPoolProvider cachedPool;
  private static volatile ThreadPoolProvider fixedPool;
  private static volatile ThreadPoolProvider defaultPool;

  /**
   * Goes straight to the default pool without consulting availability.
   */
  public static ExecutorService getExecutorService() {
    return getDefaultPool().getExecutorService();
  }

  public static ThreadPoolProvider getDefaultPool() {
    if (null == defaultPool) {
      synchronized (TaskPools.class) {
        if (null == defaultPool) {
          defaultPool = new DefaultPool();
        }
      }
    }
    return defaultPool;
  }

  public static ThreadPoolProvider getCachedPool() {
    if (null == cachedPool) {
      synchronized (TaskPools.class) {
        if (null == cachedPool) {
          cachedPool = new CachedPool();
        }
      }
    }
    return cachedPool;
  }

  /**
   * Checks fixed, then cached, then default availability; if none reports available it still
   * returns the default pool, so callers always get a provider.
   */
  public static ThreadPoolProvider pickPool() {
    if (getFixedPool().isAvailable()) {
      return getFixedPool();
    } else if (getCachedPool().isAvailable()) {
      return getCachedPool();
    } else if (getDefaultPool().isAvailable()) {
      return getDefaultPool();
    }
    return getDefaultPool();
  }

  private static ThreadPoolProvider getFixedPool() {
    if (null == fixedPool) {
      synchronized (TaskPools.class) {
        if (null == fixedPool) {
          fixedPool = new BusinessPolicy();
        }
      }
    }
    return fixedPool;
  }
}
