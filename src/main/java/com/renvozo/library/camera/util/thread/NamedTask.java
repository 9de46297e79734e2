/*
 * Runnable base class that renames the running thread to the task's name while runTask runs, then
 * restores the thread's previous name.
 */
package com.renvozo.library.camera.util.thread;

/**
 * A task that runs under its own thread name.
 */
public abstract class NamedTask implements Runnable {

    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public abstract void runTask();

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            runTask();
        } finally {
            thread.setName(oldName);
        }
    }
}
