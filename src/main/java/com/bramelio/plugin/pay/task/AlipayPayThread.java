package com.bramelio.plugin.pay.task;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.presenter.PayMethodActivity;
import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.log.SdkLog;

import java.util.Map;

/**
 * 调用 pay
 *
 */
public final class AlipayPayThread extends Thread {

    public final PayMethodActivity activity;
    public final String payOrder;

    public AlipayPayThread(PayMethodActivity activity, String payOrder) {
        this.activity = activity;
        this.payOrder = payOrder;
    }

    /**
     * payV2 blocks until the Alipay flow returns, which is why it runs on its own thread. The
     * result is passed to activity.resultHandler to be handled on that handler's thread.
     */
    @Override
    public final void run() {
        try {
            activity.alipayCalled = true;
            PayTask alipay = new PayTask(activity);
            SdkLog.info(payOrder);
            Map result = alipay.payV2(payOrder, true);
            Message msg = activity.resultHandler.obtainMessage();
            msg.obj = result;
            activity.resultHandler.sendMessage(msg);
        } catch (Exception e) {
            ErrorHolder.reporter.report(e);
            e.printStackTrace();
            Log.e("bramelio", "调起支付宝jar错误");
        }
    }
}
