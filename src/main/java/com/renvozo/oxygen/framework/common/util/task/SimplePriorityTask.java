/*
 * Same run flow as PriorityTask, hook then execute then timing log, but with no setter, so
 * getPriority always returns 75.
 */
package com.renvozo.oxygen.framework.common.util.task;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.task.pool.TaskHooks;
import com.renvozo.oxygen.framework.common.util.task.priority.Prioritized;

/**
 * 优先级任务
 */
public abstract class SimplePriorityTask implements Prioritized, Runnable {

  private static final String TAG = "d";
  /**
   * Fixed; nothing in this class assigns it again.
   */
  private int priority = 75;
  private String name;

  /**
   * 构造方法
   * @param name 线程名称
   */
  public SimplePriorityTask(String name) {
    this.name = name;
  }

  public abstract void execute();

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public final void run() {
    long startTime = System.currentTimeMillis();
    try {
      TaskHooks.onTaskStart(name);
      execute();
    } finally {
        long consume = System.currentTimeMillis() - startTime;
        Debug.log(TAG, "execute the [" + name + "] use time -> [" + consume + "ms]");
    }
  }
}
