package com.renvozo.library.camera.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the camera library's background tasks on a shared pool.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(NamedTask task) {
        EXECUTOR.execute(task);
    }
}
