/*
 * Counts activities between onActivityStarted and onActivityStopped and tells the control's sender
 * on each change between zero and one, so its foreground flag follows that count. The first start
 * of all also runs control.onAppStart.
 */
package com.renvozo.pushkit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities: the first start runs PushControl.onAppStart, and the light
 * pushes hear whether the app is in the foreground.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final PushControl control;
    /**
     * Activities started and not yet stopped; zero means the app is in the background.
     */
    private int startedCount;
    /**
     * Stays true for the listener's life, so onAppStart runs once even if the app leaves the
     * foreground and comes back.
     */
    private boolean appStarted;

    public ActivityLifecycleListener(PushControl control) {
        this.control = control;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value: the count going from 0 to 1 marks the
        // foreground, while a second activity starting at count 1 changes nothing.
        if (startedCount++ == 0) {
            control.getSender().setAppForeground(true);
            if (!appStarted) {
                appStarted = true;
                control.onAppStart();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement tests the new value, so only the stop that brings the count from 1 to
        // 0 marks the background.
        if (--startedCount == 0) {
            control.getSender().setAppForeground(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
