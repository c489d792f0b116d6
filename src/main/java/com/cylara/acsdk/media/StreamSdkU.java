package com.cylara.acsdk.media;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the stream's renderers: a tag, a type (1 audio, 2 video), the native handle the engine knows
 * it by, the parameters it was configured with and its commands by name.
 */
public abstract class StreamSdkU {
    private static final AtomicLong HANDLES = new AtomicLong();

    protected final String StreamSdkQ_3;
    protected final int type;
    protected final long StreamSdkW_3 = HANDLES.incrementAndGet();
    protected final Map<String, StreamSdkR> StreamSdkT_2 = new HashMap<>();
    protected Bundle StreamSdkI_2 = new Bundle();
    protected volatile boolean StreamSdkA;
    private final Handler commandHandler;

    /** Commands run on commandHandler's thread, or on the caller's when it is null. */
    protected StreamSdkU(String tag, int type, Handler commandHandler) {
        this.StreamSdkQ_3 = tag;
        this.type = type;
        this.commandHandler = commandHandler;
    }

    /** Runs the command of that name; false when the renderer has none. */
    public boolean command(String name, Object param) {
        StreamSdkR handler = StreamSdkT_2.get(name);
        if (handler == null) {
            Log.warn(StreamSdkQ_3, "no command " + name);
            return false;
        }
        if (commandHandler == null) {
            handler.StreamSdkQ(param);
        } else {
            commandHandler.post(() -> handler.StreamSdkQ(param));
        }
        return true;
    }

    /** Configures the renderer. */
    public void StreamSdkQ(Bundle params) {
        StreamSdkI_2 = new Bundle(params);
    }

    /** Takes one sample of the stream; false when it was not taken. */
    public abstract boolean StreamSdkQ(Object sample);

    public void StreamSdkQ() {
        StreamSdkA = true;
    }
}
