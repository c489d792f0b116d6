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
    public volatile boolean a;
    /** stop every poller */
    public static volatile boolean m;
    /** told (message 0) when the app is there */
    public Handler l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(ProxyUtils.INSTANCE.getString(this, "nowpay_alipay_install"));
        setContentView(text);
        l = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 0) {
                finish();
            }
            return true;
        });
        m = false;
        new Thread(new AppInstallPoller(this), "alipay-install").start();
    }

    @Override
    protected void onDestroy() {
        m = true;
        super.onDestroy();
    }
}
