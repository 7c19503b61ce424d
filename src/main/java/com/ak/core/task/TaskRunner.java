package com.ak.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread, on a shared background pool.
 */
public class TaskRunner {
    /**
     * Cached pool: idle threads are reused, and a new thread starts whenever all are busy.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void run(Runnable task) {
        sExecutor.execute(task);
    }
}
