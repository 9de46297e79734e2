package com.renvozo.oxygen.framework.common.util.task.multi;

/**
 * 门栓
 */

public class CompletionGate {

    private Object lock = new Object();

    private volatile boolean enabled;
    private volatile boolean waiting = false;

    public CompletionGate(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * When the gate is disabled, await and release both return at once and nothing blocks.
     */
    public void await() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            try {
                waiting = true;
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            // Notifies only when a waiter has registered; clearing waiting makes a second release
            // a no-op.
            if (waiting) {
                lock.notify();
                waiting = false;
            }
        }
    }

}
