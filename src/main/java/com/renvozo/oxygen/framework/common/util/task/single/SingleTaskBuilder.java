/*
 * Wraps a SingleTask so it picks up defaults before it runs: a pool chosen at construction, the
 * application context as lifecycle host, and a default priority level. prepare binds the host and
 * sets the priority, and start runs prepare followed by the task's own start.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.util.task.ThreadPoolProvider;
import com.renvozo.oxygen.framework.common.util.task.priority.PriorityLevels;

/**
 * 根据传入参数，补充条件
 */
@SuppressWarnings("unused")
public class SingleTaskBuilder {
    private SingleTask task;
    private int priority = -1;
    private int defaultPriority = 3;
    private Context context;
    private FragmentActivity activity;
    private Fragment fragment;

    private SingleTaskBuilder(@NonNull SingleTask task) {
        this.context = BaseApplication.getApplication().getApplicationContext();
        this.task = task;
        this.task.setScheduler(TaskPools.pickPool());
    }

    public static SingleTaskBuilder of(@NonNull SingleTask task) {
        SingleTaskBuilder builder = new SingleTaskBuilder(task);
        return builder;
    }

    public SingleTask prepare() {
        // Binding precedence is fragment, then activity, then the application context set in the
        // constructor, so the exception is reached only when that context is null.
        if (fragment != null) {
            task.bindFragment(fragment);
        } else if (activity != null) {
            task.bindActivity(activity);
        } else if (context != null) {
            task.bindContext(context);
        } else {
            throw new RuntimeException("fragment/activity/context all are null");
        }
        // -1 marks that no priority was set; the default of 3 is first mapped by
        // PriorityLevels.levelOf, while an explicit value goes straight to the task's setPriority.
        if (priority == -1) {
            task.setPriority(PriorityLevels.levelOf(defaultPriority));
        } else {
            task.setPriority(priority);
        }
        return task;
    }

    public SingleTaskBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public SingleTaskBuilder setScheduler(ThreadPoolProvider scheduler) {
        task.setScheduler(scheduler);
        return this;
    }

    public void start() {
        prepare().start();
    }
}
