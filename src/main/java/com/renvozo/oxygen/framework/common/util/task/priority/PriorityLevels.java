/*
 * Maps levels 0..4 to task priorities in steps of 25, clamps raw priorities to 0..100, and
 * supplies the queue comparator.
 */
package com.renvozo.oxygen.framework.common.util.task.priority;

import java.util.Comparator;

/**
 * 优先级等级 0~4，每级对应任务优先级 25（等级 3 即默认优先级 75）。任务优先级范围 0~100。
 */
public class PriorityLevels {

    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 4;
    private static final int STEP = 25;
    private static final int DEFAULT_PRIORITY = 75;

    /**
     * 队列中优先级高的任务先执行；不带优先级的任务按默认优先级
     */
    public static final Comparator<Runnable> COMPARATOR = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable a, Runnable b) {
            // Arguments are swapped so larger priorities sort first; a plain Runnable counts as
            // 75.
            return Integer.compare(priorityOf(b), priorityOf(a));
        }
    };

    public static int normalize(int priority) {
        // Clamps to 0..100: 130 gives 100, -5 gives 0.
        return Math.max(0, Math.min(MAX_LEVEL * STEP, priority));
    }

    public static int levelOf(int level) {
        return Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
    }

    public static int toTaskPriority(int level) {
        // Level 7 clamps to 4, giving 100.
        return levelOf(level) * STEP;
    }

    private static int priorityOf(Runnable r) {
        return r instanceof Prioritized ? ((Prioritized) r).getPriority() : DEFAULT_PRIORITY;
    }
}
