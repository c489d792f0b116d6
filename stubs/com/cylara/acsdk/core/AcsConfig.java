/* Stand-in for the streaming engine's native renderer config (JNI): keeps each renderer's render type. */
package com.cylara.acsdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AcsConfig {
    public static final Map<Long, String> renderTypes = new ConcurrentHashMap<>();

    public static void nativeSetRenderType(long handle, String type) {
        renderTypes.put(handle, type);
    }
}
