/*
 * Stand-in for EasyNDK's AndroidNDKHelper, the bridge between the cocos2d-x game's native code and Java.
 * The game side is played here: callFromGame invokes receiver.GN_name(JSONObject) by reflection as the
 * native code would, and every message Java sends back (NG_...) is kept in order for the run to read.
 */
package com.easyndk.classes;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndroidNDKHelper {

    /** One message sent from Java to the game. */
    public static final class Message {
        public final String name;
        public final JSONObject params;

        Message(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static Object receiver;
    private static String userData = "";
    private static final List<Message> sent = new ArrayList<>();

    public static void SetNDKReceiver(Object object) {
        receiver = object;
    }

    /** The game's own data kept for crash reports (lua state). */
    public static String GetUserData() {
        return userData;
    }

    public static void SetUserData(String data) {
        userData = data;
    }

    public static void SendMessageWithParameters(String methodName, JSONObject params) {
        synchronized (sent) {
            sent.add(new Message(methodName, params));
        }
    }

    /** Messages sent to the game since the last call, oldest first. */
    public static List<Message> takeMessages() {
        synchronized (sent) {
            List<Message> copy = new ArrayList<>(sent);
            sent.clear();
            return copy;
        }
    }

    /** What the game's native code does: calls receiver.name(params), static or not. */
    public static void callFromGame(String name, JSONObject params) throws Exception {
        if (receiver == null) {
            throw new IllegalStateException("no NDK receiver set");
        }
        Method method = receiver.getClass().getMethod(name, JSONObject.class);
        ExitGuard.during(() -> method.invoke(receiver, params));
    }
}
