/*
 * Wraps one network sample's bytes, keeping the given ByteBuffer itself as its data.
 */
package com.cylara.acsdk.core;

import java.nio.ByteBuffer;

/** One sample of the stream as it came over the network. */
public class StreamSample {
    public ByteBuffer data;

    public StreamSample(ByteBuffer data) {
        this.data = data;
    }
}
