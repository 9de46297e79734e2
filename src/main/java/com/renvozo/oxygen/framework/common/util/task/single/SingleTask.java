/*
 * Runs one unit of background work on a thread pool under a TaskStateMachine, ties it to a
 * lifecycle host, and reports start, result, error or stop to an optional callback handler. start
 * registers the lifecycle listener and queues the runnable. The runnable moves the state to
 * STARTED and calls doWork, then ends through finishTask if a stop was requested or through
 * onSuccess otherwise. A lifecycle stop drops the queued runnable or asks a running doWork to
 * stop, and destruction releases the callback handler.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.oxygen.framework.common.util.task.PriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.util.task.ThreadPoolProvider;
import com.renvozo.oxygen.framework.common.util.task.lifecycle.LifecycleHandle;
import com.renvozo.oxygen.framework.common.util.task.lifecycle.LifecycleListener;
import com.renvozo.oxygen.framework.common.util.task.lifecycle.LifecycleManager;
import com.renvozo.oxygen.framework.common.util.task.priority.PriorityLevels;
import com.renvozo.library.util.Debug.Debug;

/**
 * 绑定生命周期的单个后台任务
 */
@SuppressWarnings("unused")
public abstract class SingleTask<T> {
    private static final String TAG = "a";

    private String name;

    private LifecycleHandle lifecycleHandle;

    private TaskStateMachine state;

    private PriorityTask runnable;

    private ThreadPoolProvider scheduler;

    private UiCallbackHandler<T> listener;

    /**
     * Only the pool thread running execute2 sets and clears this, in finishTask and in the finally
     * block.
     */
    private boolean rescheduleAfterRun;

    public SingleTask(String name) {
        this.name = name;
        this.state = new TaskStateMachine();
        // The pool runs the PriorityTask, whose execute forwards here, so the priority lives on
        // this wrapper rather than on SingleTask.
        this.runnable = new PriorityTask(this.name) {
            @Override
            public void execute() {
                execute2();
            }
        };
    }

    protected abstract void doWork();

    public void setPriority(int priority) {
        runnable.setPriority(PriorityLevels.toTaskPriority(priority));
    }

    public void bindContext(Context context) {
        lifecycleHandle = LifecycleManager.getInstance().get(context);
    }

    public void bindFragment(Fragment fragment) {
        if (lifecycleHandle != null) {
            Debug.e(TAG, "with fragment error.[The task has been bound.]");
        }
        lifecycleHandle = LifecycleManager.getInstance().get(fragment);
    }

    public void bindActivity(FragmentActivity activity) {
        if (lifecycleHandle != null) {
            Debug.e(TAG, "with activity error.[The task has been bound.]");
        }
        lifecycleHandle = LifecycleManager.getInstance().get(activity);
    }

    public void setScheduler(ThreadPoolProvider scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The listener call and the lifecycle detach happen only on the STARTED-to-FINISH transition,
     * so a repeated call does nothing but unschedule.
     */
    protected void onSuccess(@NonNull T result) {
        if (state.transition(TaskStateMachine.TASK_FINISH)) {
            if (listener != null) {
                listener.onResult(result);
            }
            lifecycleHandle.removeListener(lifecycleListener);
        }
        unschedule();
    }

    protected void onFailure(String e) {
        if (state.transition(TaskStateMachine.TASK_ERROR)) {
            if (listener != null) {
                listener.onError(e);
            }
            lifecycleHandle.removeListener(lifecycleListener);
        }
        unschedule();
    }

    /**
     * lifecycleHandle must already be bound through one of the bind methods, as
     * SingleTaskBuilder.prepare does, or this line throws a NullPointerException.
     */
    public void start() {
        lifecycleHandle.addListener(lifecycleListener);
        schedule();
    }

    protected boolean isStopRequested() {
        return state.isStopRequested();
    }

    private void postResult() {
        if (!state.isStarted()) {
            Debug.d(TAG, "postStart failed. curState is not started.");
            return;
        }
        if (listener == null) {
            return;
        }
        listener.onStart();
    }

    private void finishTask() {
        if (state.completeStop()) {
            if (listener != null) {
                listener.onFinish();
            }
            unschedule();
        } else {
            // start() was called again while stopping; queue the task once this run has exited.
            rescheduleAfterRun = true;
        }
    }

    private void execute2() {
        try {
            // This fails unless the state is READY, so a runnable left in the queue after a stop
            // or a finished run exits here without doing any work.
            if (!state.transition(TaskStateMachine.TASK_STARTED)) {
                return;
            }
            postResult();
            doWork();
            // doWork can poll isStopRequested to end early; once it returns, a pending stop or
            // cancel request takes precedence over reporting success.
            if (isStopRequested()) {
                finishTask();
            } else {
                onSuccess(null);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            Debug.e(TAG, "doInBackground exception [" + name + "] :" + ex.getMessage());
            onFailure(ex.getMessage());
        } finally {
            // This succeeds only if the state is still STARTED; once onSuccess, onFailure or
            // finishTask has moved the state on, it returns false.
            state.transition(TaskStateMachine.TASK_FINISH);
            Debug.d(TAG, "run exit [" + name + "]");
            if (rescheduleAfterRun) {
                rescheduleAfterRun = false;
                schedule();
            }
        }
    }

    /**
     * schedule this task to executor
     */

    private synchronized void schedule() {
        Debug.d(TAG, "schedule " + name);
        // READY is refused while a request is pending and after FINISH or ERROR, so this also
        // keeps a finished task from running a second time.
        if (state.transition(TaskStateMachine.TASK_READY)) {
            if (scheduler == null) {
                scheduler = TaskPools.pickPool();
            }
            scheduler.getExecutorService().execute(runnable);
        }
    }

    /**
     * remove this task from executor
     */

    private synchronized void unschedule() {
        if (scheduler == null) {
            return;
        }
        Debug.d(TAG, "unSchedule " + name);
        scheduler.getExecutorService().remove(runnable);
    }

    private LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public synchronized void onStart() {

        }

        @Override
        public void onStop() {
            // 优先级低于 25 的任务不随生命周期停止
            if (runnable.getPriority() < 25) {
                return;
            }
            // A task that was only queued becomes STOPPED, which lets a later start queue it
            // again; a running one keeps running until doWork or execute2 sees the request.
            unschedule();
            if (state.isStarted()) {
                state.requestState(TaskStateMachine.TASK_REQ_STOPPING);
            } else {
                state.transition(TaskStateMachine.TASK_STOPPED);
            }
        }

        @Override
        public void onDestroy() {
            // Only the callback handler is released; the task's state and its queue entry are left
            // untouched.
            if (listener != null) {
                listener.release();
            }
        }
    };
}
