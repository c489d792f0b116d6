/*
 * Process-wide singleton holding the watch-only flag; the field is volatile, so a value set on one
 * thread is seen at once by readers on others.
 */
package com.cylara.acsdk;

/** State of the play session: a watch-only session sends no input of its own. */
public final class PlaySession {
    private static final PlaySession INSTANCE = new PlaySession();
    private volatile boolean watchOnly;

    public static PlaySession get() {
        return INSTANCE;
    }

    /** True for a watch-only session. */
    public boolean isWatchOnly() {
        return watchOnly;
    }

    public void setWatchOnly(boolean on) {
        watchOnly = on;
    }
}
