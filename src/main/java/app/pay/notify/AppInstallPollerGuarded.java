package app.pay.notify;

import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.error.ErrorReporter;

import com.alipay.sdk.app.PayResultActivity;
import com.bramelio.plugin.inner_plugin.alipaywp.activity.AlipayNotifyActivity;

/**
 * Polls every 20 ms until activity.a or the static m is true. An exception from the check sets m
 * and posts message 0, so the loop ends without the thread dying.
 */
public class AppInstallPollerGuarded implements Runnable {
    public AppInstallPollerGuarded(AlipayNotifyActivity alipayNotifyActivity) {
        this.activity = alipayNotifyActivity;
    }

    @Override
    public void run() {
        while (!this.activity.a && !AlipayNotifyActivity.m) {
            try {
                AlipayNotifyActivity alipayNotifyActivity = this.activity;
                alipayNotifyActivity.a = PayResultActivity.xqk.hyk(alipayNotifyActivity, "com.eg.android.AlipayGphone");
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
            } catch (Exception exception) {
                // m is static, so this also stops every other poller that tests it.
                AlipayNotifyActivity.m = true;
                this.activity.l.sendEmptyMessage(0);
            }
        }
    }

    public final AlipayNotifyActivity activity;
}
