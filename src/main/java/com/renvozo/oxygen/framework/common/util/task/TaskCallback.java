/*
 * Receives a SyncTask outcome, delivered on the main thread by SyncTaskRunner.
 */
package com.renvozo.oxygen.framework.common.util.task;

/**
 * 任务回调
 */
public interface TaskCallback {

  void onSuccess(Object data);

  void onFailure();
}
