/*
 * Tracks a task's current state and a separate pending request under one read-write lock, and
 * decides which moves are allowed. Callers drive it with transition, ask for a stop or cancel with
 * requestState, and settle a requested stop with completeStop. These three return whether they
 * took effect, so the caller can skip its side effects. Reads take the read lock and changes take
 * the write lock, so each check and update of both fields happens as one step.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import com.renvozo.library.util.Debug.Debug;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TaskStateMachine {

    private static final String TAG = "h";

    /*************状态定义*************/

    static final int TASK_INIT = 1;

    static final int TASK_READY = 21;

    static final int TASK_STARTED = 22;

    static final int TASK_FINISH = 23;

    static final int TASK_ERROR = 24;

    /**
     * TASK_REQ_INIT equals TASK_INIT, so transition compares reqState against TASK_INIT and gets
     * the same result.
     */
    static final int TASK_REQ_INIT = 1;

    static final int TASK_REQ_READY = 30;

    static final int TASK_REQ_CANCELLING = 31;
    static final int TASK_CANCELLED = 11;

    static final int TASK_REQ_STOPPING = 32;

    static final int TASK_STOPPED = 12;

    private volatile int curState = TASK_INIT;
    private volatile int reqState = TASK_INIT;

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 请求停止或取消
     *
     * @return true为请求成功（任务已就绪或执行中）、false为请求失败
     */
    public boolean requestState(int state) {
        boolean result = false;
        lock.writeLock().lock();
        try {
            switch (state) {
                case TASK_REQ_CANCELLING:
                case TASK_REQ_STOPPING:
                    // Requests are accepted only while the task is READY or STARTED; from any
                    // other state, or for any other value, the method returns false and changes
                    // nothing.
                    switch (curState) {
                        case TASK_READY:
                        case TASK_STARTED:
                            Debug.d(TAG, "request " + "reqState[" +
                                    reqState + "]");
                            reqState = state;
                            result = true;
                            break;
                    }
                    break;
            }
        } finally {
            lock.writeLock().unlock();
        }
        return result;
    }

    public boolean isStarted() {
        lock.readLock().lock();
        try {
            return curState == TASK_STARTED;
        } finally {
            lock.readLock().unlock();
        }
    }

    /*******接口定义*************/
    public boolean isStopRequested() {
        lock.readLock().lock();
        try {
            return reqState == TASK_REQ_CANCELLING || reqState == TASK_REQ_STOPPING;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 更新状态机
     *
     * @return true 表示更新成功
     */
    public boolean transition(int newState) {
        lock.writeLock().lock();
        Debug.d(TAG, "tryUpdate state: " + newState + ", curState: " + curState);
        try {
            // A start that arrives while a request is pending is recorded as TASK_REQ_READY
            // instead of moving the state; that overwrite also replaces a stop or cancel request,
            // so isStopRequested then returns false.
            if (newState == TASK_READY && reqState != TASK_INIT) {
                reqState = TASK_REQ_READY;
                Debug.d(TAG, "tryUpdate failed.(new state is READY) " + "reqState[" +
                        reqState + "]");
                return false;
            }
            // None of READY, STARTED, FINISH, ERROR, STOPPED or CANCELLED can be entered from
            // FINISH or ERROR through these checks; READY comes only from INIT, STOPPED or
            // CANCELLED.
            if (newState == TASK_READY &&
                    curState != TASK_CANCELLED &&
                    curState != TASK_STOPPED &&
                    curState != TASK_INIT) {
                Debug.d(TAG, "tryUpdate failed.(new state is READY)");
                return false;
            }
            if (newState == TASK_STARTED && curState != TASK_READY) {
                Debug.d(TAG, "tryUpdate failed.(new state is STARTED)");
                return false;
            }
            if (newState == TASK_FINISH && curState != TASK_STARTED) {
                Debug.d(TAG, "tryUpdate failed.(new state is FINISH)");
                return false;
            }
            if (newState == TASK_ERROR && (curState != TASK_READY
                    && curState != TASK_STARTED)) {
                Debug.d(TAG, "tryUpdate failed.(new state is ERROR)");
                return false;
            }
            if ((newState == TASK_STOPPED || newState == TASK_CANCELLED)
                    && curState != TASK_READY
                    && curState != TASK_STARTED) {
                Debug.d(TAG, "tryUpdate failed.(new state is STOPPED)");
                return false;
            }
            // Reaching a stopped or cancelled state settles any pending request, so the next READY
            // transition is not deferred.
            if (newState == TASK_STOPPED || newState == TASK_CANCELLED) {
                reqState = TASK_REQ_INIT;
                Debug.d(TAG, "tryUpdate reqState[INIT]");
            }
            curState = newState;
            Debug.d(TAG, "tryUpdate curState [" + curState + "]");
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 停止任务
     */
    public boolean completeStop() {
        lock.writeLock().lock();
        Debug.d(TAG, "requestStopEnd reqState:" + reqState + " , curState:" + curState);
        try {
            // A start arrived during the stop: both fields go back to INIT, and false tells the
            // caller to schedule again instead of reporting a stop, after which READY is accepted
            // from INIT.
            if (reqState == TASK_REQ_READY) {
                reqState = TASK_REQ_INIT;
                curState = TASK_INIT;
                Debug.d(TAG, "requestStopEnd " + "reqState[" +
                        reqState + "] curState[" + curState + "]");
                return false;
            }
            if (reqState == TASK_REQ_CANCELLING) {
                curState = TASK_CANCELLED;
            } else if (reqState == TASK_REQ_STOPPING) {
                curState = TASK_STOPPED;
            }
            // When no request was pending, curState is left as it was and the method still returns
            // true.
            reqState = TASK_REQ_INIT;
            Debug.d(TAG, "requestStopEnd " + "reqState[" +
                    reqState + "] curState[" + curState + "]");
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }
}
