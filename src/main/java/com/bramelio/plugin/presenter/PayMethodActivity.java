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
 * (B002) follows from its answer, the voucher is paid through Alipay (AlipayPayThread, result on e);
 * coming back with no result yet starts the timeout. xql() ends it once with the error holder's result.
 */
public final class PayMethodActivity extends Activity {
    /** the pay's fields */
    public RequestParams a;
    /** the result was given */
    public volatile boolean b;
    /** Alipay was called */
    public volatile boolean c;
    /** takes Alipay's result */
    public Handler e;
    /** the merchant order in pay */
    public String hyj;
    /** the pre-sign form */
    public String hyk;
    public BaseRequest xql_2;
    public Object xqj_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        a = (RequestParams) getIntent().getSerializableExtra("REQUEST_PARAMS");
        hyk = getIntent().getStringExtra("PRE_SIGN_STR");
        view.setText(a == null ? "" : a.mhtOrderName + "  " + a.mhtOrderAmt);
        setContentView(view);
        e = new PayResultHandler(this);
        ErrorHolder.reporter.clear();
        Object loading = BramelioPlugin.instance == null ? null : BramelioPlugin.instance.loading;
        xqj_5 = loading instanceof ProgressHud ? loading : new ProgressHud(this);
        xql_2 = new FunCodeRequest(this, null, (HudCallback) xqj_5, new QueryVoucherCallback(this));
        if (a == null || StringUtils.isBlank(hyk)) {
            ErrorHolder.reporter.report(pay.sdk.core.exception.code.PayErrorCode.PE003.name(),
                    pay.sdk.core.exception.code.PayErrorCode.PE003.getMessage());
            xql();
            return;
        }
        xql_2.dispatcher.execute(ServiceType.REMOTE_SERVICE, FunCode.ORDER_INIT, xql_2.callback,
                "funcode=" + FunCode.ORDER_INIT.getCode() + "&" + hyk);
    }

    /** Pays the voucher the server gave. */
    public void payVoucher(String voucher) {
        new AlipayPayThread(this, voucher).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the pay app without its result: wait no longer
        if (c && !b) {
            new Thread(new PayTimeoutTask(this, new Date())).start();
        }
    }

    /** Ends the pay once: 00 paid, 01 failed (code and message), 03 unknown (message), 02 cancelled. */
    public void xql() {
        if (b) {
            return;
        }
        b = true;
        ErrorReporter r = ErrorHolder.reporter;
        String respCode = r.success ? "00" : r.errorCode != null ? "01" : r.respMsg != null ? "03" : "02";
        if (xqj_5 instanceof HudCallback) {
            ((HudCallback) xqj_5).dismiss();
        }
        finish();
        BramelioPlugin.deliver(respCode, r.errorCode, r.respMsg);
    }
}
