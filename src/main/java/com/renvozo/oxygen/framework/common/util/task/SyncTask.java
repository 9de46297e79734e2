/*
 * Callable run by SyncTaskRunner whose state tells the runner whether to post the result: call()
 * moves WAIT to RUNNING, then to SUCCESS after execute returns.
 */
package com.renvozo.oxygen.framework.common.util.task;

import android.os.Process;

import java.util.concurrent.Callable;

/**
 * 同步任务
 */
public abstract class SyncTask implements Callable<Object> {

  private String name;
  private int priority = Process.THREAD_PRIORITY_BACKGROUND;
  private StateEnum state = StateEnum.WAIT;

  public enum StateEnum {WAIT, RUNNING, SUCCESS, FAIL, CANCEL}

  public SyncTask(String name) {
    this.name = name;
  }

  /**
   * 在线程池中执行的任务体
   */
  public abstract Object execute();

  public String getName() {
    return name;
  }

  public StateEnum getState() {
    return state;
  }

  @Override
  public Object call() {
    if (state == StateEnum.WAIT) {
      state = StateEnum.RUNNING;
    }
    // Not restored afterwards, so the pool thread keeps background priority for later tasks.
    Process.setThreadPriority(priority);
    Object result = execute();
    if (state == StateEnum.RUNNING) {
      state = StateEnum.SUCCESS;
    } else {
      result = null;
    }
    return result;
  }
}
