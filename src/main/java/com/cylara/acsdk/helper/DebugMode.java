/*
 * Holds a process-wide debug flag set from an int, where any nonzero value, e.g. 2, turns it on;
 * onReleased() logs only while it is on.
 */
package com.cylara.acsdk.helper;

import com.cylara.utils.Log;

/** The engine's debug switch; in debug mode each renderer's release is logged. */
public final class DebugMode {
    private static volatile boolean debug;

    public static void set(int debugOn) {
        debug = debugOn != 0;
    }

    public static void onReleased(String tag) {
        if (debug) {
            Log.info("AcsDebug", tag + " released");
        }
    }
}
