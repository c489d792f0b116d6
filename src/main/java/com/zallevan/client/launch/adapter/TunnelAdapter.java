package com.zallevan.client.launch.adapter;

import java.net.Socket;

/** Sockets tunnelled to a cloud phone by the launch adapter. This program opens no tunnels. */
public final class TunnelAdapter {
    /**
     * One shared instance, reached through getInstance.
     */
    private static final TunnelAdapter INSTANCE = new TunnelAdapter();

    public static TunnelAdapter getInstance() {
        return INSTANCE;
    }

    /** The tunnel to this phone, or null to connect directly. */
    public Socket getTunnel(String userPhoneId) {
        // Always null whatever the phone id, so every caller connects directly.
        return null;
    }
}
