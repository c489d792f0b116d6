/*
 * Writes each upload event as a single log line through one shared instance.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

import com.cylara.utils.Log;

/** The uploader's trace: one line per event, with its code, message, data and extras. */
public final class UploadTrace {
    private static final UploadTrace INSTANCE = new UploadTrace();

    public static UploadTrace getInstance() {
        return INSTANCE;
    }

    public void trace(Bundle extra, String pkgName, int code, String msg, String data) {
        // Each extra is appended as " key=value" in keySet order, so a null or empty bundle leaves
        // only the trailing bar.
        StringBuilder extras = new StringBuilder();
        if (extra != null) {
            for (String key : extra.keySet()) {
                extras.append(' ').append(key).append('=').append(extra.get(key));
            }
        }
        // Example: code 3, package "a.b", message "done", data null and extra {size=10} log as
        // "[3] a.b: done | null | size=10".
        Log.info("UploadTrace", "[" + code + "] " + pkgName + ": " + msg + " | " + data + " |" + extras);
    }
}
