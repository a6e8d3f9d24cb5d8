/*
 * A single-thread executor, shared through getInstance, runs every task passed to addTask in
 * submission order on one daemon thread.
 */
package com.fenrolin.fenrolin_print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs print jobs one after another on a worker thread.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "print-jobs");
        // A daemon thread, so queued print jobs do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        worker.execute(task);
    }
}
