package com.renvozo.oxygen.framework.common.util.task.multi;

/**
 * 门栓
 */

public class CompletionGate {

    private Object lock = new Object();

    private volatile boolean enabled;
    private volatile boolean waiting = false;
    private boolean released = false;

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
            boolean interrupted = false;
            waiting = true;
            while (!released) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            released = false;
            waiting = false;
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            // Records the release so a later await returns at once; notifies only when a waiter
            // has registered, and clearing waiting makes a second release a no-op.
            released = true;
            if (waiting) {
                lock.notify();
                waiting = false;
            }
        }
    }

}
