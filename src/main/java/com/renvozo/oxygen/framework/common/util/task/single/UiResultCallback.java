/*
 * Single-value callback annotated to run on the UI thread.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import android.support.annotation.UiThread;

public interface UiResultCallback<T> {

    @UiThread
    void onResult(T result);
}
