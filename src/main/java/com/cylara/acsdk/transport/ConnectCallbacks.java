package com.cylara.acsdk.transport;

/** The callback types of the stream sockets (inherited by each socket class). */
public interface ConnectCallbacks {

    /** The outcome of a connect. */
    interface StreamSdkE {
        /** Connected (the knock was answered). */
        void StreamSdkQ();

        /** The connect failed. */
        void StreamSdkQ(String reason);
    }
}
