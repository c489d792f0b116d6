package com.cylara.utils;

import android.content.Context;

/** Holds the application context for the SDK; SdkCore.setup/init set it. */
public final class StreamSdkQ {
    private static volatile Context context;

    public static void StreamSdkQ(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context StreamSdkQ() {
        return context;
    }
}
