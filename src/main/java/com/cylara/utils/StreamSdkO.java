package com.cylara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's background executor. */
public final class StreamSdkO {
    private static final StreamSdkO INSTANCE = new StreamSdkO();
    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "acsdk-bg-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static StreamSdkO StreamSdkQ() {
        return INSTANCE;
    }

    public void StreamSdkQ(Runnable task) {
        executor.execute(task);
    }
}
