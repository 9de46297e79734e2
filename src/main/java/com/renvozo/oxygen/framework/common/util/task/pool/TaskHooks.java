/*
 * Renames the calling thread to a task name; null keeps the current name.
 */
package com.renvozo.oxygen.framework.common.util.task.pool;

/**
 * 任务开始执行时的钩子：执行线程以任务名命名，便于排查
 */
public class TaskHooks {

    public static void onTaskStart(String name) {
        if (name != null) {
            Thread.currentThread().setName(name);
        }
    }
}
