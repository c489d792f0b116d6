/*
 * Points BSLog at the file acsdk.log in the log folder under storage, at DEBUG level in debug mode
 * and INFO otherwise; the one-argument form is the non-debug setup.
 */
package com.cylara.acsdk.helper;

import android.util.Log;

import com.cylara.utils.BSLog;

import java.io.File;

/** Log set-up in the SDK folder: a log file there, every level in debug mode, from INFO otherwise. */
public final class LogSetup {
    public static void setup(File storage, boolean debug) {
        BSLog.setFile(new File(new File(storage, "log"), "acsdk.log"));
        BSLog.setLevel(debug ? Log.DEBUG : Log.INFO);
    }

    public static void setup(File storage) {
        setup(storage, false);
    }
}
