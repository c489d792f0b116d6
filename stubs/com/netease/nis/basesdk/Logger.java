/* Stand-in for the Netease base SDK's log. */
package com.netease.nis.basesdk;

import android.util.Log;

public class Logger {
    private static final String TAG = "NetEase";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
