/*
 * Stand-in for Umeng's common SDK (com.umeng.umsdk:common; the served 9.8.9 does not load on the JVM:
 * its classes fail verification for missing stack map frames). Keeps what pre-init and init were given;
 * init is refused (nothing set) until the privacy-policy grant was submitted.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static volatile boolean isInit, policyGranted, logEnabled;
    public static volatile String appKey, channel;

    private UMConfigure() {
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void setLogEnabled(boolean enabled) {
        // Only stores the flag; Umeng's setLogEnabled turns the SDK's log output on or off.
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String ch) {
        appKey = key;
        channel = ch;
    }

    /**
     * deviceType and pushSecret are ignored here; Umeng's init uses them for the device type and
     * for push.
     */
    public static void init(Context context, String key, String ch, int deviceType, String pushSecret) {
        if (!policyGranted) return;
        appKey = key;
        channel = ch;
        isInit = true;
    }

    public static boolean getInitStatus() {
        return isInit;
    }
}
