/* Stand-in for the streaming engine's native window adapter (JNI): keeps the window size it is given. */
package com.cylara.acsdk.adapter;

public final class StreamSdkW {
    private static final StreamSdkW INSTANCE = new StreamSdkW();
    public volatile int width;
    public volatile int height;

    public static StreamSdkW StreamSdkY() {
        return INSTANCE;
    }

    public void StreamSdkQ(int w, int h) {
        width = w;
        height = h;
    }
}
