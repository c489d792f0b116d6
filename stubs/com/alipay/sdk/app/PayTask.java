/*
 * Stand-in for the Alipay SDK's pay task (billing): nothing is ever paid here. payV2 answers
 * resultStatus 6001 (the user left without paying) for an order string, 4000 (no order) for an empty
 * one; payInterceptorWithUrl takes over no H5 cashier address, so the page loads as it is.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import payment.alipay.sdk.result.AlipayH5Result;
import sdk.alipay.app.env.PayConfig;

public class PayTask {
    /** Told the result of an H5 cashier address the SDK took over. */
    public interface H5Callback {
        void onPayResult(AlipayH5Result result);
    }

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays an order string (blocks; not on the main thread): {resultStatus, result, memo}. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean order = orderInfo != null && !orderInfo.isEmpty();
        result.put("resultStatus", order ? "6001" : "4000");
        result.put("result", "");
        result.put("memo", (order ? "not paid" : "no order") + " (" + PayConfig.environment + ")");
        return result;
    }

    /** Whether the SDK takes over this H5 address (then the callback hears the result). */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5Callback callback) {
        return false;
    }
}
