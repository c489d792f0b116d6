/*
 * Shared base of the renderers, each of which gets a unique handle. Subclasses fill commands with
 * handlers by name, and command() looks them up and runs them either at once or on the given
 * Handler's thread. configure() keeps a copy of the parameters, and release() only marks the
 * renderer as released.
 */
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
public abstract class Renderer {
    /**
     * Shared by all renderers, so handles are unique in the process and start at 1.
     */
    private static final AtomicLong HANDLES = new AtomicLong();

    protected final String tag;
    protected final int type;
    protected final long handle = HANDLES.incrementAndGet();
    protected final Map<String, CommandHandler> commands = new HashMap<>();
    protected Bundle params = new Bundle();
    protected volatile boolean released;
    private final Handler commandHandler;

    /** Commands run on commandHandler's thread, or on the caller's when it is null. */
    protected Renderer(String tag, int type, Handler commandHandler) {
        this.tag = tag;
        this.type = type;
        this.commandHandler = commandHandler;
    }

    /** Runs the command of that name; false when the renderer has none. */
    public boolean command(String name, Object param) {
        CommandHandler handler = commands.get(name);
        if (handler == null) {
            Log.warn(tag, "no command " + name);
            return false;
        }
        if (commandHandler == null) {
            handler.handle(param);
        } else {
            // When posted, true means the command was queued, not that it has run.
            commandHandler.post(() -> handler.handle(param));
        }
        return true;
    }

    /** Configures the renderer. */
    public void configure(Bundle params) {
        // A copy of the mappings, so later changes to the caller's Bundle do not reach this
        // renderer.
        this.params = new Bundle(params);
    }

    /** Takes one sample of the stream; false when it was not taken. */
    public abstract boolean feed(Object sample);

    public void release() {
        released = true;
    }
}
