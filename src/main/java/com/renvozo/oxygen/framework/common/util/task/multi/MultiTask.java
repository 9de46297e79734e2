/*
 * Runs each non-null action as a pooled background task and stores each value under its action's
 * index. A shared countdown starts at the number of non-null actions, and each successful action
 * lowers it by one. The action that brings the countdown to zero builds the list in index order,
 * hands it to the listener and releases the gate. When the gate is enabled, execute blocks its
 * caller on that gate until the list is delivered or an action fails.
 */
package com.renvozo.oxygen.framework.common.util.task.multi;

import android.util.SparseArray;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简单封装屏障实现
 */

public class MultiTask<T> {

    private static final String TAG = "e";

    private CompletionGate gate;

    private SparseArray<T> results;

    private final long startTime = System.currentTimeMillis();

    private MultiTaskListener<T> listener;

    private List<ResultAction<T>> actions;

    private volatile AtomicInteger remaining;

    protected MultiTask() {
    }

    protected MultiTask(MultiTaskListener<T> listener, List<ResultAction<T>> actions, boolean enabled) {
        this.listener = listener;
        this.actions = actions;
        this.gate = new CompletionGate(enabled);
        final int size = actions.size();
        int count = 0;
        for (ResultAction<T> a : actions) {
            if (a != null) {
                count++;
            }
        }
        // Only non-null actions count, since execute skips null entries; for [a, null, b] this
        // starts at 2.
        remaining = new AtomicInteger(count);
        results = new SparseArray<>(size);
    }

    public void execute() {
        Debug.e(TAG, "excute: action start.");
        // With only null actions nothing counts down, so the empty result is delivered at once.
        if (remaining.get() == 0) {
            onActionFinished();
        }
        for (int i = 0; i < actions.size(); i++) {
            final ResultAction<T> action = actions.get(i);
            if (action == null) {
                continue;
            }
            final int index = i;
            SingleTaskBuilder.of(new SingleTask<Void>("CyclicBarrierAction" + i) {
                @Override
                protected void doWork() {
                    try {
                        Debug.e(TAG, "run: IMultiTaskAction" + index + " start.");
                        long startMillis = System.currentTimeMillis();
                        T value = action.get();
                        // Several pool threads can write at the same time, so puts are serialized
                        // on the SparseArray itself.
                        synchronized (results) {
                            results.put(index, value);
                        }
                        Debug.d(TAG, "run: IMultiTaskAction" + index + " cast " + (System.currentTimeMillis() - startMillis));
                        onActionFinished();
                    } catch (Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                        gate.release();
                    }
                }
            }).setScheduler(TaskPools.pickPool()).start();
        }
        gate.await();
    }

    protected void onActionFinished() {
        int result = remaining.decrementAndGet();
        // Below zero happens when execute calls this with no counted actions: 0 becomes -1 and an
        // empty list is delivered.
        if (result <= 0) { // 屏障完成
            try {
                Debug.e(TAG, "run: IMultiTaskResult start.");
                long startMillis = System.currentTimeMillis();
                if (listener != null) {
                    // SparseArray iterates keys in ascending order, so the list follows action
                    // order with null slots dropped: keys 0 and 2 give [value0, value2].
                    final int length = results.size();
                    List<T> list = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        list.add(results.valueAt(i));
                    }
                    listener.onSuccess(list);
                }
                Debug.d(TAG, "run: IMultiTaskResult cast " + (System.currentTimeMillis() - startMillis));
                Debug.d(TAG, "run: All cast " + (System.currentTimeMillis() - startTime));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                gate.release();
            }
        }
    }
}
