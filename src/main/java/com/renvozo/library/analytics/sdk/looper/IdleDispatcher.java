/*
 * Adds an IdleHandler to the main looper's queue; it runs when that queue has no pending messages.
 */
package com.renvozo.library.analytics.sdk.looper;

import android.os.Looper;
import android.os.MessageQueue;

/**
 * 在主线程空闲时执行
 */
public class IdleDispatcher {
    public static void register(MessageQueue.IdleHandler handler) {
        Looper.getMainLooper().getQueue().addIdleHandler(handler);
    }
}
