/*
 * Routes the pay-method screen's answers by response code and funcode. The result callback handles
 * the outcomes of finish, error, failure and voucher query, and the activity handles the final
 * payment. The checks run in a fixed order, so the code is always checked before the funcode.
 */
package com.galravex.pay.net.request;

import com.bramelio.plugin.presenter.PayMethodActivity;

import app.exception.funcode.FunCode;
import app.hud.HudCallback;
import pay.sdk.core.net.http.callback.BaseCallback;
import pay.sdk.core.net.http.response.BaseResponse;
import pay.sdk.core.task.listener.PayListener;

/**
 * The pay-method screen's funcode requests: an answer without a body is an error, one not A001 a
 * failure; the order init's answer asks for the voucher, the voucher's answer is paid with.
 */
public final class FunCodeRequest extends BaseRequest {
    private final PayMethodActivity activity;
    private final BaseCallback result;

    public FunCodeRequest(PayMethodActivity activity, PayListener handler, HudCallback hud, BaseCallback result) {
        super(handler, hud);
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void handleResponse(BaseResponse response) {
        // onFinish runs for every answer before the branch, so it sees errors and successes alike.
        result.onFinish(response);
        if (response.responseCode == null) {
            result.onError(response);
        } else if (!"A001".equals(response.responseCode)) {
            result.onFailure(response);
        } else if (FunCode.ORDER_INIT.getCode().equals(response.funcode)) {
            result.queryVoucher(response);
        } else {
            // Any A001 answer that is not the order init is taken as the voucher answer; its tn is
            // read from the mask map and cast to String.
            activity.payVoucher((String) response.mask.get("tn"));
        }
    }
}
