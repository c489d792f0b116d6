package com.cylara.acsdk.helper;

import com.cylara.utils.Log;

/** The engine's debug switch; in debug mode each renderer's release is logged. */
public final class StreamSdkQ {
    private static volatile boolean debug;

    public static void StreamSdkQ(int debugOn) {
        debug = debugOn != 0;
    }

    public static void StreamSdkQ(String tag) {
        if (debug) {
            Log.info("AcsDebug", tag + " released");
        }
    }
}
