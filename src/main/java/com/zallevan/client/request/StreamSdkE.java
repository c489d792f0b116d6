package com.zallevan.client.request;

import android.os.Bundle;

/** The current play session; its bundle holds the played phone ("userPhoneId", "boxId"), empty when none. */
public final class StreamSdkE {
    private static final StreamSdkE INSTANCE = new StreamSdkE();
    private final Bundle bundle = new Bundle();

    public static StreamSdkE StreamSdkW() {
        return INSTANCE;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
