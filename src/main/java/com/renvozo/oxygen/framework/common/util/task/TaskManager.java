/*
 * Lazily created singleton that wraps each submitted SyncTask in a SyncTaskRunner and starts it on
 * the pool chosen by TaskPools.pickPool at that moment.
 */
package com.renvozo.oxygen.framework.common.util.task;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadPoolExecutor;

public class TaskManager {

  private static final String logTag = "c";
  private static TaskManager instance;
  private boolean initialized;

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized TaskManager getInstance() {
    if (instance == null) {
      instance = new TaskManager();
    }
    return instance;
  }

  private TaskManager() {}

  public void submit(@NonNull SyncTask task) {
    SyncTaskRunner runner = new SyncTaskRunner(task);
    execute(runner);
  }

  public void submit(@NonNull SyncTask task, TaskCallback callback) {
    SyncTaskRunner runner = new SyncTaskRunner(task, callback);
    execute(runner);
  }

  public void execute(SyncTaskRunner task) {
    // The flag is only recorded here; a null runner is ignored after marking.
    if (!initialized) {
      markInitialized();
    }
    if (task == null) {
      return;
    }
    ThreadPoolProvider pool;
    pool = TaskPools.pickPool();
    ThreadPoolExecutor executor = pool.getExecutorService();
    task.execute(executor);
  }

  public void markInitialized() {
    initialized = true;
  }
}
