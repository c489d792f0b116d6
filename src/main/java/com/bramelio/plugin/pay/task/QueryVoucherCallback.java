/*
 * Handles server responses for PayMethodActivity. A queryVoucher response supplies nowPayOrderNo
 * and orderSysReserveSign, which are repacked into a VOUCHER_GET request. That request goes out
 * through the activity's funCodeRequest and its shared parameter builder. Failure and error
 * responses instead record an error, call deliverResult and reset SdkState, and onFinish dismisses
 * the activity's loading view.
 */
package com.bramelio.plugin.pay.task;

import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.utils.StringUtils;
import pay.sdk.core.net.http.callback.BaseCallback;
import com.galravex.pay.net.request.BaseRequest;
import pay.sdk.core.net.http.response.BaseResponse;
import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.exception.code.PayErrorCode;
import app.exception.funcode.FunCode;
import pay.sdk.core.exception.funcode.ServiceType;
import app.hud.ProgressHud;
import pay.sdk.core.log.SdkLog;
import pay.sdk.core.manager.response.ResponseParser;
import pay.sdk.core.manager.state.SdkState;

public class QueryVoucherCallback extends BaseCallback {

    public final PayMethodActivity activity;

    public QueryVoucherCallback(PayMethodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void queryVoucher(BaseResponse response) {
        // Both values are read from the response's mask map, cast to String, and forwarded
        // unchanged in the voucher request.
        String nowPayOrderNo = (String) response.mask.get("nowPayOrderNo");
        String orderSysReserveSign = (String) response.mask.get("orderSysReserveSign");

        // 当前为非第一次进入方法时
        if (null != activity.preSignStr &&
                !"".equals(activity.preSignStr)) {

            // The voucher request is sent only when activity.preSignStr is non-null and non-empty.
            // Otherwise the response is dropped.
            activity.payingOrderNo = activity.requestParams.mhtOrderNo;
            // The parameter builder comes from ResponseParser.getInstance(), so its params map is
            // shared; clearing it first keeps keys from an earlier request out of this one.
            BaseRequest request = activity.funCodeRequest;
            ResponseParser parser = request.paramBuilder;
            parser.params.clear();
            parser.params.put("funcode", FunCode.VOUCHER_GET.getCode());
            parser.params.put("appId", activity.requestParams.appId);
            parser.params.put("nowPayOrderNo", nowPayOrderNo);
            parser.params.put("orderSysReserveSign", orderSysReserveSign);
            parser.params.put("payChannelType", activity.requestParams.payChannelType);
            parser.params.put("deviceType", "01");
            String formString = StringUtils.createFormString(parser.params, false, false);
            SdkLog.debug("\u53d1\u9001\u7684\u539f\u6587:" + formString);
            // Shown with the request's loading view; the voucher response comes back through the
            // request (the runner's listener), which pays with it.
            request.dispatcher.execute(ServiceType.REMOTE_SERVICE, FunCode.VOUCHER_GET,
                    request.hud, formString);
        }
    }

    @Override
    public void onFailure(BaseResponse response) {
        // A failure reports the server's own code and message, then closes through deliverResult() and
        // resets the SDK state.
        ErrorHolder.reporter.report(response.errorCode, response.respMsg);
        activity.deliverResult();
        SdkState.instance.reset();
    }

    @Override
    public void onFinish(BaseResponse response) {
        // Only the activity is checked; its loading view is cast to ProgressHud and dismissed
        // whatever the outcome was.
        if (null != activity)
            ((ProgressHud) activity.loading).dismiss();
    }

    /**
     * Unlike onFailure, this ignores the response's own fields and always reports PE002 with its
     * message.
     */
    @Override
    public void onError(BaseResponse response) {
        ErrorHolder.reporter.report(PayErrorCode.PE002.name(), PayErrorCode.PE002.getMessage());
        activity.deliverResult();
        SdkState.instance.reset();
    }

}
