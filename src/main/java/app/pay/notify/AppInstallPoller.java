package app.pay.notify;

import pay.sdk.core.manager.error.ErrorHolder;

import com.alipay.sdk.app.PayResultActivity;
import com.bramelio.plugin.inner_plugin.alipaywp.activity.AlipayNotifyActivity;

/**
 * Same loop as AppInstallPollerGuarded but uses isInstalled and has no catch, so an exception from the
 * check ends the thread without posting a message.
 */
public class AppInstallPoller implements Runnable {
    public AppInstallPoller(AlipayNotifyActivity alipayNotifyActivity) {
        this.activity = alipayNotifyActivity;
    }

    @Override
    public void run() {
        while (!this.activity.alipayInstalled && !AlipayNotifyActivity.stopPolling) {
            this.activity.alipayInstalled = PayResultActivity.Util.isInstalled(this.activity, "com.eg.android.AlipayGphone");
            if (!this.activity.alipayInstalled) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException interruptedException) {
                    ErrorHolder.reporter.report(interruptedException);
                    // An interrupt ends polling without posting any message.
                    return;
                }
                continue;
            }
            // Sent once, when alipayInstalled first reads true; the loop condition then exits.
            this.activity.installHandler.sendEmptyMessage(0);
        }
    }

    public final AlipayNotifyActivity activity;
}
