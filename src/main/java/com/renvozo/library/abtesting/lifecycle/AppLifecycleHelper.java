/*
 * Turns per-activity lifecycle callbacks into app-level start, resume, pause and stop signals by
 * counting activities. Created and destroyed activities drive start and stop; started and stopped
 * activities drive resume and pause. Coming to the foreground forces a new A/B code request. Both
 * counters are changed only while holding a single lock.
 */
package com.renvozo.library.abtesting.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.library.abtesting.ABTestingLogger;
import com.renvozo.library.abtesting.ABTestingManager;

public class AppLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private final Object lock = new Object();

    /**
     * Both counters begin at -1 as a not-yet-used marker. The first increment resets the counter
     * to 0 before counting, so the first activity gives 1.
     */
    private int createdCount = -1;
    private int startedCount = -1;

    public AppLifecycleHelper(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void onAppStart() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppStart: ");
    }

    public void onAppResume(Activity activity) {
        ABTestingLogger.log("ApplicationLifecycle", "onAppResume: ");

        ABTestingManager.forceRequestCodes(activity, false);
    }

    public void onAppPause() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppPause: ");
    }

    public void onAppStop() {
        ABTestingLogger.log("ApplicationLifecycle", "onAppStop: ");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        synchronized (lock) {
            if (createdCount == -1) {
                createdCount = 0;
            }
            createdCount++;

            // Only the step from zero to one created activity counts as app start. A second
            // activity created on top of it gives 2 and is ignored.
            if (createdCount == 1) {
                onAppStart();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (lock) {
            createdCount--;
            if (createdCount == 0) {
                onAppStop();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (lock) {
            if (startedCount == -1) {
                startedCount = 0;
            }
            startedCount++;

            // Only the step from zero to one started activity counts as coming to the foreground.
            // When the user moves between two activities, the new one starts before the old one
            // stops, so the count goes 1, 2, 1 and this does not fire.
            if (startedCount == 1) {
                onAppResume(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (lock) {
            startedCount--;
            // Reaching zero started activities means none is visible, and this is reported as
            // pause. Stop waits until every created activity has been destroyed.
            if (startedCount == 0) {
                onAppPause();
            }
        }
    }
}
