/*
 * Stand-in for the streaming engine's native message channel of the play session (JNI), which carries
 * extend messages to the cloud app of the played phone: keeps the messages it is given.
 */
package com.cylara.acsdk.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StreamSdkW {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public static void StreamSdkE(String data) {
        sent.add(data);
    }
}
