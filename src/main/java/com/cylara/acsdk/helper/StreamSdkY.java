package com.cylara.acsdk.helper;

import com.cylara.acsdk.SdkCore;

/** Marks the start of the engine's performance counters. */
public final class StreamSdkY {
    public static void StreamSdkT() {
        SdkCore.getConfig().setPerfTimestamp(System.currentTimeMillis());
    }
}
