package com.cylara.acsdk;

/** State of the play session: a watch-only session sends no input of its own. */
public final class StreamSdkQ {
    private static final StreamSdkQ INSTANCE = new StreamSdkQ();
    private volatile boolean watchOnly;

    public static StreamSdkQ StreamSdkE() {
        return INSTANCE;
    }

    /** True for a watch-only session. */
    public boolean StreamSdkQ() {
        return watchOnly;
    }

    public void setWatchOnly(boolean on) {
        watchOnly = on;
    }
}
