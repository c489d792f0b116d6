/* Stand-in for the streaming engine's native config (JNI): keeps the values it is given. */
package com.cylara.acsdk.adapter;

public final class AcsConfigEx {
    public static volatile int option = -1;

    public static void StreamSdkQ(int value) {
        option = value;
    }
}
