/*
 * Provides one shared cached thread pool for SDK background work. Idle threads are reused and new
 * ones are created when all are busy. Each thread is a daemon, named with a rising number.
 */
package com.cylara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's background executor. */
public final class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private final AtomicInteger count = new AtomicInteger();
    /**
     * The counter is only used to number thread names.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "acsdk-bg-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static BackgroundExecutor get() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
