package com.cylara.acsdk.media;

import android.os.Handler;
import android.os.SystemClock;

import com.cylara.utils.Log;

/**
 * A renderer with its own thread: create, then one render step after another until stopped (or while
 * paused, none), then destroy.
 */
public abstract class StreamSdkA extends StreamSdkU implements Runnable {
    /** How long a stop waits for the render thread to end, ms. */
    protected int StreamSdkP = 1000;
    protected volatile boolean StreamSdkU_2;
    private volatile boolean running;
    private Thread thread;

    protected StreamSdkA(String tag, int type, Handler commandHandler) {
        super(tag, type, commandHandler);
    }

    /** Called on the render thread before the first step. */
    public abstract void StreamSdkE();

    /** Called on the render thread after the last step. */
    public abstract void StreamSdkR();

    /** One render step. */
    public abstract void StreamSdkT();

    public synchronized void start() {
        if (thread != null || StreamSdkA) {
            return;
        }
        running = true;
        thread = new Thread(this, StreamSdkQ_3);
        thread.start();
    }

    public void setPaused(boolean paused) {
        StreamSdkU_2 = paused;
    }

    @Override
    public void run() {
        StreamSdkE();
        while (running) {
            if (StreamSdkU_2) {
                SystemClock.sleep(20);
            } else {
                StreamSdkT();
            }
        }
        StreamSdkR();
    }

    /** Stops the render thread and waits for it for up to StreamSdkP ms. */
    public void StreamSdkW() {
        Thread current;
        synchronized (this) {
            running = false;
            current = thread;
            thread = null;
        }
        if (current != null && current != Thread.currentThread()) {
            try {
                current.join(StreamSdkP);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (current.isAlive()) {
                Log.warn(StreamSdkQ_3, "render thread still running after " + StreamSdkP + " ms");
            }
        }
    }

    @Override
    public void StreamSdkQ() {
        StreamSdkW();
        super.StreamSdkQ();
    }
}
