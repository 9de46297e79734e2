/*
 * Forwards task callbacks from any thread to the main looper, either to one delegate UiCallback
 * or, when none is set, to separate per-event callbacks. A shared finished flag lets only the
 * first of result or error through and silences start and finish after it. The terminal callback
 * that gets through then calls release, which drops queued posts and clears every reference.
 */
package com.renvozo.oxygen.framework.common.util.task.single;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 任务执行结果的回调，通过Handler投递
 */
@SuppressWarnings("unused")
public class UiCallbackHandler<T> implements UiCallback<T> {
    private Handler handler = new Handler(Looper.getMainLooper());
    private UiCallback<T> delegate;
    private UiAction completeCallback;
    private UiAction cancelCallback;
    private UiResultCallback<String> errorCallback;
    private UiResultCallback<T> successCallback;

    private TaskTag tag;
    private volatile AtomicBoolean finished = new AtomicBoolean(false);

    @Override
    public void onStart() {
        if (finished.get()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onStart();
                } else if (completeCallback != null) {
                    completeCallback.runOnUi();
                }
            }
        });
    }

    @Override
    public void onResult(final T result) {
        // compareAndSet makes result and error mutually exclusive: whichever thread flips finished
        // first posts its callback, and the other returns.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onResult(result);
                } else if (successCallback != null) {
                    successCallback.onResult(result);
                }
                // This runs after the user callback on the main thread, so any posts still queued
                // behind it are removed.
                release();
            }
        });
    }

    @Override
    public void onError(final String message) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onError(message);
                } else if (errorCallback != null) {
                    errorCallback.onResult(message);
                }
                release();
            }
        });
    }

    @Override
    public void onFinish() {
        if (finished.get()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onFinish();
                } else if (cancelCallback != null) {
                    cancelCallback.runOnUi();
                }
            }
        });
    }

    public void release() {
        finished.set(true);
        // Passing null removes every pending post of this handler, so an external release, such as
        // on lifecycle destroy, also drops results that were not yet delivered.
        handler.removeCallbacksAndMessages(null);
        delegate = null;
        completeCallback = null;
        cancelCallback = null;
        tag = null;
        successCallback = null;
        errorCallback = null;
    }
}
