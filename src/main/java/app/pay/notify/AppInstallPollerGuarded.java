package app.pay.notify;

import pay.sdk.core.manager.error.ErrorHolder;

import com.alipay.sdk.app.PayResultActivity;
import com.bramelio.plugin.inner_plugin.alipaywp.activity.AlipayNotifyActivity;

/**
 * Polls every 20 ms until activity.alipayInstalled or the static stopPolling is true. An exception
 * from the check sets stopPolling and posts message 0, so the loop ends without the thread dying.
 */
public class AppInstallPollerGuarded implements Runnable {
    public AppInstallPollerGuarded(AlipayNotifyActivity alipayNotifyActivity) {
        this.activity = alipayNotifyActivity;
    }

    @Override
    public void run() {
        while (!this.activity.alipayInstalled && !AlipayNotifyActivity.stopPolling) {
            try {
                this.activity.alipayInstalled = PayResultActivity.Util.isLaunchable(this.activity, "com.eg.android.AlipayGphone");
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
            } catch (Exception exception) {
                // stopPolling is static, so this also stops every other poller that tests it.
                AlipayNotifyActivity.stopPolling = true;
                this.activity.installHandler.sendEmptyMessage(0);
            }
        }
    }

    public final AlipayNotifyActivity activity;
}
