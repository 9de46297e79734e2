/*
 * Runs one SyncTask on a supplied executor and reports the outcome to an optional TaskCallback on
 * the main thread. execute() wraps the task in a named FutureTask whose done() hook turns the
 * outcome into a message code, 1 for a result, 2 for failure, 3 for cancel, and ResultHandler maps
 * 1 to onSuccess and both 2 and 3 to onFailure.
 */
package com.renvozo.oxygen.framework.common.util.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.renvozo.library.util.Debug.Debug;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class SyncTaskRunner {

  private static final String logTag = "b";
  private SyncTask task;

  /**
   * Bound to the main looper at construction, so callbacks run on the main thread whichever thread
   * built the runner or ran the task.
   */
  private ResultHandler handler = new ResultHandler(this);
  private TaskCallback callback;
  private FutureTask<Object> future;
  private long startTime;

  SyncTaskRunner(SyncTask task) {
    this.task = task;
  }

  SyncTaskRunner(SyncTask task, TaskCallback callback) {
    this.task = task;
    this.callback = callback;
  }

  private void postResult(Object resultData) {
    Message msg = handler.obtainMessage(1);
    msg.obj = resultData;
    handler.sendMessage(msg);
  }

  private void postFailure() {
    Message msg = handler.obtainMessage(2);
    handler.sendMessage(msg);
  }

  private void postCancel() {
    Message msg = handler.obtainMessage(3);
    handler.sendMessage(msg);
  }

  public void execute(@NonNull Executor executor) {
    future = new NamedFutureTask(task.getName(), task) {
      @Override
      protected void done() {
        // After a cancel, get() would throw CancellationException, so only the cancel message is
        // posted and the method returns before calling get().
        if (isCancelled()) {
          postCancel();
          return;
        }
        try {
          Object data = get();
          long consume = System.currentTimeMillis() - startTime;
          Debug.log(logTag, "execute the " + task.getName() + " task use time : " + consume);
          // A task that returned without reaching SUCCESS posts nothing, so the callback is not
          // called at all in that case.
          if (task != null && task.getState() == SyncTask.StateEnum.SUCCESS) {
            postResult(data);
          }
          return;
        } catch (InterruptedException iex) {
          iex.printStackTrace();
        } catch (ExecutionException exex) {
          exex.printStackTrace();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // Reached only when get() threw, for example when execute() threw inside the task; the
        // return above skips it on success.
        postFailure();
      }

      @Override public void run() {
        startTime = System.currentTimeMillis();
        // Renames the pool thread to the task name; the name is not reset after the task finishes.
        Thread.currentThread().setName(task.getName());
        super.run();
      }
    };
    executor.execute(future);
  }

  private static class ResultHandler extends Handler {

    private SyncTaskRunner owner;

    ResultHandler(SyncTaskRunner owner) {
      super(Looper.getMainLooper());
      this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
      if (owner == null) {
        return;
      }
      TaskCallback callback = owner.callback;
      if (callback == null) {
        return;
      }
      if (msg == null) {
        callback.onFailure();
        return;
      }
      switch (msg.what) {
        case 1:
          if (msg.obj == null) {
            callback.onSuccess(null);
          } else {
            callback.onSuccess(msg.obj);
          }
          break;
        case 2:
        // A cancel is reported as failure; callers cannot tell the two apart through TaskCallback.
        case 3:
          callback.onFailure();
          break;
        default:
          break;
      }
    }
  }

  public static class NamedFutureTask extends FutureTask {

    private String name;

    NamedFutureTask(String name, @NonNull Callable callable) {
      super(callable);
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }
}
