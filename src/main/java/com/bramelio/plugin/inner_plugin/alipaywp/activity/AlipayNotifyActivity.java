/*
 * Shows a text asking for the Alipay app and starts an AppInstallPoller thread that is given this
 * activity; the handler finishes the activity on message 0. The static stopPolling flag is shared
 * by every poller: it is cleared on create and set on destroy.
 */
package com.bramelio.plugin.inner_plugin.alipaywp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.galravex.lib.util.ProxyUtils;

import app.pay.notify.AppInstallPoller;

/**
 * Shown while the Alipay app is not installed: polls (AppInstallPoller) until it is, then closes so
 * the pay goes on.
 */
public final class AlipayNotifyActivity extends Activity {
    /** the Alipay app is installed */
    public volatile boolean alipayInstalled;
    /** stop every poller */
    public static volatile boolean stopPolling;
    /** told (message 0) when the app is there */
    public Handler installHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(ProxyUtils.INSTANCE.getString(this, "nowpay_alipay_install"));
        setContentView(text);
        // Runs on the main thread, and any other message is consumed without effect.
        installHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 0) {
                finish();
            }
            return true;
        });
        // Cleared before the thread starts, since an earlier instance's onDestroy may have left it
        // true.
        stopPolling = false;
        new Thread(new AppInstallPoller(this), "alipay-install").start();
    }

    @Override
    protected void onDestroy() {
        stopPolling = true;
        super.onDestroy();
    }
}
