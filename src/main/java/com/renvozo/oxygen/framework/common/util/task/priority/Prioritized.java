/*
 * Gives the priority PriorityLevels.COMPARATOR reads to order queued tasks.
 */
package com.renvozo.oxygen.framework.common.util.task.priority;

/**
 * 带优先级的任务，线程池按优先级从高到低取任务
 */
public interface Prioritized {

    int getPriority();
}
