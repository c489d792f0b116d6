/*
 * Stores the current wall-clock time in milliseconds as the config's perf timestamp.
 */
package com.cylara.acsdk.helper;

import com.cylara.acsdk.SdkCore;

/** Marks the start of the engine's performance counters. */
public final class PerfTimer {
    public static void markStart() {
        SdkCore.getConfig().setPerfTimestamp(System.currentTimeMillis());
    }
}
