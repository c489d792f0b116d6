package app.pay.notify;

import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.error.ErrorReporter;

import com.alipay.sdk.app.PayResultActivity;
import com.bramelio.plugin.inner_plugin.alipaywp.activity.AlipayNotifyActivity;

/**
 * Same loop as AppInstallPollerGuarded but uses hyj and has no catch, so an exception from the
 * check ends the thread without posting a message.
 */
public class AppInstallPoller implements Runnable {
    public AppInstallPoller(AlipayNotifyActivity alipayNotifyActivity) {
        this.activity = alipayNotifyActivity;
    }

    @Override
    public void run() {
        while (!this.activity.a && !AlipayNotifyActivity.m) {
            AlipayNotifyActivity alipayNotifyActivity = this.activity;
            alipayNotifyActivity.a = PayResultActivity.xqk.hyj(alipayNotifyActivity, "com.eg.android.AlipayGphone");
            if (!this.activity.a) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException interruptedException) {
                    ErrorReporter errorReporter = ErrorHolder.reporter;
                    ErrorHolder.reporter.report(interruptedException);
                    // An interrupt ends polling without posting any message.
                    return;
                }
                continue;
            }
            // Sent once, when a first reads true; the loop condition then exits.
            this.activity.l.sendEmptyMessage(0);
        }
    }

    public final AlipayNotifyActivity activity;
}
