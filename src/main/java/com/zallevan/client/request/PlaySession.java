/*
 * One process-wide session object. Its Bundle itself is returned, so whoever sets "userPhoneId" or
 * "boxId" on it changes what CloudAppClient and Utils read.
 */
package com.zallevan.client.request;

import android.os.Bundle;

/** The current play session; its bundle holds the played phone ("userPhoneId", "boxId"), empty when none. */
public final class PlaySession {
    private static final PlaySession INSTANCE = new PlaySession();
    private final Bundle bundle = new Bundle();

    public static PlaySession getInstance() {
        return INSTANCE;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
