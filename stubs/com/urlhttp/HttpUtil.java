/*
 * Stand-in for the urlhttp HTTP library (the SDK vendor's own client, served by no registry): makes the
 * calls, all on one HTTP thread, each with a listener from the factory set here.
 */
package com.urlhttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpUtil {
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "urlhttp");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile EventListener.Factory eventListenerFactory;

    private HttpUtil() {
    }

    public static void setEventListenerFactory(EventListener.Factory factory) {
        eventListenerFactory = factory;
    }

    public static Call newCall(Request request) {
        return new Call(request, eventListenerFactory);
    }

    /** The SDK servers' business code for success in the {code, msg, data} answer. */
    public static boolean isSucceedRequestWithCode(int code) {
        return code == 200;
    }
}
