/*
 * Shows an OK-only message dialog over the activity given to init, held weakly so this static
 * reference does not keep the activity alive.
 */
package com.renvozo.libmtsns.framwork.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * A tip shown over the activity given to init.
 */
public class TipDialog {
    private static WeakReference<Activity> activityRef;

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static void show(int msgId) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // Nothing is shown before init, after the activity has been collected, or while it is
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(msgId).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
