/*
 * Stand-in for the Kuaishou ad-monitor SDK (Kwai TurboAgent): no ad network here; it keeps the config it
 * was initialised with and each event it was given ("name" or "name:value"), in order, for anyone to read.
 */
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TurboAgent {
    public static volatile TurboConfig config;
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private TurboAgent() {
    }

    private static void event(String e) {
        if (config != null) events.add(e);
    }

    public static void init(TurboConfig c) { config = c; }

    public static void onAppActive() { event("active"); }

    public static void onPagePause(Activity a) { event("pause:" + a.getClass().getSimpleName()); }

    public static void onPageResume(Activity a) { event("resume:" + a.getClass().getSimpleName()); }

    public static void onRegister() { event("register"); }

    public static void onGameCreateRole(String role) { event("create_role:" + role); }

    public static void onGameUpgradeRole(int level) { event("upgrade_role:" + level); }

    public static void onPay(double amount) { event("pay:" + amount); }

    public static void onOrderSubmit(double amount) { event("order_submit:" + amount); }

    public static void reportKeyPathOptimization(String name) { event("key_path:" + name); }
}
