/*
 * Static switch for the APM's log: log and logDebug write at info and debug level under one tag,
 * and drop every message while enabled is false.
 */
package apm.sdk.core.common;

import android.util.Log;

/** The APM's log, written only while enabled (ApmManager.setLogEnable). */
public final class ApmLogger {
    private static final String TAG = "ApmLogger";
    public static boolean enabled;

    private ApmLogger() {
    }

    public static void log(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
