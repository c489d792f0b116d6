/*
 * Keeps the screen state in one shared receiver. start reads the current state from PowerManager,
 * then registers for screen-on and screen-off broadcasts, whose onReceive updates the fields. The
 * fields are volatile, so any thread reads the latest value; start is synchronized and guarded by
 * started, so the receiver is registered only once.
 */
package com.zallevan.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/** Watches the screen: on or off, and when it last came on. */
public final class ScreenMonitor extends BroadcastReceiver {
    private static final ScreenMonitor INSTANCE = new ScreenMonitor();
    private volatile boolean started;
    private volatile boolean screenOn;
    private volatile long lastScreenOn;

    public static ScreenMonitor getInstance() {
        return INSTANCE;
    }

    /** Starts watching (once). */
    public synchronized void start() {
        if (started) {
            return;
        }
        Context context = com.cylara.utils.AppContext.get();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Seeded from PowerManager because broadcasts only report changes; lastScreenOn stays 0
        // even when the screen is already on.
        screenOn = pm.isInteractive();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        // Set only after registering, so if registering throws, start can be tried again.
        started = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_SCREEN_ON counts as off, and only a screen-on sets the
        // time.
        screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (screenOn) {
            lastScreenOn = System.currentTimeMillis();
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /** When the screen last came on (ms since the epoch; 0 = not since watching began). */
    public long getLastScreenOnTime() {
        return lastScreenOn;
    }
}
