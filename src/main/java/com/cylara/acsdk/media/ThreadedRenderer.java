/*
 * Runs a renderer's loop on its own thread named after the tag. run() calls onCreate, then renders
 * while running, sleeping 20 ms per turn while paused, then calls onDestroy; stop() clears running
 * and joins. After stop() a new start() may begin a fresh thread, but never after release().
 */
package com.cylara.acsdk.media;

import android.os.Handler;
import android.os.SystemClock;

import com.cylara.utils.Log;

/**
 * A renderer with its own thread: create, then one render step after another until stopped (or while
 * paused, none), then destroy.
 */
public abstract class ThreadedRenderer extends Renderer implements Runnable {
    /** How long a stop waits for the render thread to end, ms. */
    protected int stopTimeoutMs = 1000;
    protected volatile boolean paused;
    private volatile boolean running;
    private Thread thread;

    protected ThreadedRenderer(String tag, int type, Handler commandHandler) {
        super(tag, type, commandHandler);
    }

    /** Called on the render thread before the first step. */
    public abstract void onCreate();

    /** Called on the render thread after the last step. */
    public abstract void onDestroy();

    /** One render step. */
    public abstract void render();

    public synchronized void start() {
        if (thread != null || released) {
            return;
        }
        // Set before the thread starts so the loop does not end at once.
        running = true;
        thread = new Thread(this, tag);
        thread.start();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        onCreate();
        while (running) {
            if (paused) {
                SystemClock.sleep(20);
            } else {
                render();
            }
        }
        onDestroy();
    }

    /** Stops the render thread and waits for it for up to stopTimeoutMs ms. */
    public void stop() {
        Thread current;
        synchronized (this) {
            running = false;
            current = thread;
            // Taken and cleared under the lock so a racing start() and stop() see one consistent
            // thread.
            thread = null;
        }
        // A stop from the render thread itself, e.g. inside render(), skips the join, which would
        // only wait out the timeout.
        if (current != null && current != Thread.currentThread()) {
            try {
                current.join(stopTimeoutMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (current.isAlive()) {
                Log.warn(tag, "render thread still running after " + stopTimeoutMs + " ms");
            }
        }
    }

    @Override
    public void release() {
        stop();
        super.release();
    }
}
