/*
 * Stores one process-wide context for the SDK that any thread can read; get returns null until set
 * has run.
 */
package com.cylara.utils;

import android.content.Context;

/** Holds the application context for the SDK; SdkCore.setup/init set it. */
public final class AppContext {
    private static volatile Context context;

    public static void set(Context ctx) {
        // Keeps the application context so a finished activity is not held; the passed context is
        // kept only when it returns none.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context get() {
        return context;
    }
}
