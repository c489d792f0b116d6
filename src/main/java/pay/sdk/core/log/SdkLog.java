/*
 * Writes plugin messages under one fixed tag at debug, info or error level; String.valueOf turns
 * null into "null" instead of throwing.
 */
package pay.sdk.core.log;

import android.util.Log;

/** The plugin's log. */
public final class SdkLog {
    private static final String TAG = "bramelio";

    private SdkLog() {
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
