/*
 * Wraps one decoded frame's bytes, keeping the given ByteBuffer itself as its data.
 */
package com.cylara.acsdk.core;

import java.nio.ByteBuffer;

/** One decoded frame (PCM audio or a picture) from the stream. */
public class FrameSample {
    public ByteBuffer data;

    public FrameSample(ByteBuffer data) {
        this.data = data;
    }
}
