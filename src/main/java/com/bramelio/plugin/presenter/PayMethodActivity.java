/*
 * Drives one pay from its Intent extras to the result. onCreate sets up the HUD and the
 * FunCodeRequest, whose QueryVoucherCallback gets the answers; payVoucher() hands the voucher to a
 * new AlipayPayThread, and onResume may start PayTimeoutTask. The static ErrorHolder.reporter is
 * cleared at create and read by deliverResult(), which closes the screen and calls
 * BramelioPlugin.deliver().
 */
package com.bramelio.plugin.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.pay.task.AlipayPayThread;
import com.bramelio.plugin.pay.task.PayResultHandler;
import com.bramelio.plugin.pay.task.PayTimeoutTask;
import com.bramelio.plugin.pay.task.QueryVoucherCallback;
import com.bramelio.plugin.utils.StringUtils;
import com.galravex.pay.net.request.BaseRequest;
import com.galravex.pay.net.request.FunCodeRequest;

import java.util.Date;

import app.exception.funcode.FunCode;
import app.hud.HudCallback;
import app.hud.ProgressHud;
import pay.sdk.core.exception.funcode.ServiceType;
import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.manager.error.ErrorReporter;

/**
 * The NowPay pay-method screen: sends the order init (B001) with the pre-sign form, the voucher query
 * (B002) follows from its answer, the voucher is paid through Alipay (AlipayPayThread, result on
 * resultHandler); coming back with no result yet starts the timeout. deliverResult() ends it once
 * with the error holder's result.
 */
public final class PayMethodActivity extends Activity {
    /** the pay's fields */
    public RequestParams requestParams;
    /** the result was given */
    public volatile boolean resultGiven;
    /** Alipay was called */
    public volatile boolean alipayCalled;
    /** takes Alipay's result */
    public Handler resultHandler;
    /** the merchant order in pay */
    public String payingOrderNo;
    /** the pre-sign form */
    public String preSignStr;
    public BaseRequest funCodeRequest;
    public Object loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        requestParams = (RequestParams) getIntent().getSerializableExtra("REQUEST_PARAMS");
        preSignStr = getIntent().getStringExtra("PRE_SIGN_STR");
        view.setText(requestParams == null ? "" : requestParams.mhtOrderName + "  " + requestParams.mhtOrderAmt);
        setContentView(view);
        resultHandler = new PayResultHandler(this);
        // Cleared before any request so deliverResult() sees only this pay's outcome.
        ErrorHolder.reporter.clear();
        Object pluginLoading = BramelioPlugin.instance == null ? null : BramelioPlugin.instance.loading;
        // The cashier's custom loading is used only when it is a ProgressHud; anything else gets a
        // new ProgressHud on this screen.
        loading = pluginLoading instanceof ProgressHud ? pluginLoading : new ProgressHud(this);
        funCodeRequest = new FunCodeRequest(this, null, (HudCallback) loading, new QueryVoucherCallback(this));
        // Without the extras nothing is sent: the pay ends at once with PE003 as its error, which
        // gives respCode "01".
        if (requestParams == null || StringUtils.isBlank(preSignStr)) {
            ErrorHolder.reporter.report(pay.sdk.core.exception.code.PayErrorCode.PE003.name(),
                    pay.sdk.core.exception.code.PayErrorCode.PE003.getMessage());
            deliverResult();
            return;
        }
        // The body is the form prefixed with the funcode, e.g. "funcode=" plus the ORDER_INIT
        // code, then "&appId=...".
        funCodeRequest.dispatcher.execute(ServiceType.REMOTE_SERVICE, FunCode.ORDER_INIT, funCodeRequest.hud,
                "funcode=" + FunCode.ORDER_INIT.getCode() + "&" + preSignStr);
    }

    /** Pays the voucher the server gave. */
    public void payVoucher(String voucher) {
        // Each call starts its own thread.
        new AlipayPayThread(this, voucher).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the pay app without its result: wait no longer
        if (alipayCalled && !resultGiven) {
            new Thread(new PayTimeoutTask(this, new Date())).start();
        }
    }

    /** Ends the pay once: 00 paid, 01 failed (code and message), 03 unknown (message), 02 cancelled. */
    public void deliverResult() {
        // A second call, such as the timeout after the pay's own result, returns here without
        // telling the receiver again.
        if (resultGiven) {
            return;
        }
        resultGiven = true;
        ErrorReporter r = ErrorHolder.reporter;
        // The checks go in order: success false, errorCode null and respMsg "busy" give "03"; all
        // three unset give "02".
        String respCode = r.success ? "00" : r.errorCode != null ? "01" : r.respMsg != null ? "03" : "02";
        if (loading instanceof HudCallback) {
            ((HudCallback) loading).dismiss();
        }
        // The screen is finished before the receiver hears the result.
        finish();
        BramelioPlugin.deliver(respCode, r.errorCode, r.respMsg);
    }
}
