package com.cylara.acsdk.transport;

/** The callback types of the stream sockets (inherited by each socket class). */
public interface ConnectCallbacks {

    /** The outcome of a connect. */
    interface ConnectCallback {
        /** Connected (the knock was answered). */
        void onConnectSuccess();

        /** The connect failed. */
        void onConnectFailed(String reason);
    }
}
