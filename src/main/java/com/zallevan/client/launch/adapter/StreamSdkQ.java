package com.zallevan.client.launch.adapter;

import java.net.Socket;

/** Sockets tunnelled to a cloud phone by the launch adapter. This program opens no tunnels. */
public final class StreamSdkQ {
    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    public static StreamSdkQ StreamSdkQ() {
        return INSTANCE;
    }

    /** The tunnel to this phone, or null to connect directly. */
    public Socket StreamSdkE(String userPhoneId) {
        return null;
    }
}
