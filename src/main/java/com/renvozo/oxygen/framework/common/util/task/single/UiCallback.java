/*
 * Task start, result, error and finish callbacks, each annotated for the UI thread.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import android.support.annotation.UiThread;

public interface UiCallback<T> {

    @UiThread
    void onStart();

    @UiThread
    void onResult(T result);

    @UiThread
    void onError(String error);

    @UiThread
    void onFinish();
}
