/*
 * A no-argument callback that the annotation marks for the UI thread.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import android.support.annotation.UiThread;

public interface UiAction {

    @UiThread
    void runOnUi();
}
