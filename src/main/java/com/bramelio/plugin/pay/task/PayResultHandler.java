/*
 * Turns the result map that the Alipay SDK's payV2 returns into an SDK response code and records
 * the outcome, running on the thread whose Looper the handler is bound to. AlipayPayThread posts
 * the map here. handleMessage reads resultStatus and maps it to a respCode, adding an errorCode
 * and respMsg for failure and unknown results. It then makes the matching reporter call, calls
 * deliverResult on the activity and resets the shared SdkState.
 */
package com.bramelio.plugin.pay.task;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bramelio.plugin.presenter.PayMethodActivity;
import pay.sdk.core.manager.error.ErrorHolder;
import pay.sdk.core.exception.code.PayErrorCode;
import app.exception.code.PayResultCode;
import pay.sdk.core.log.SdkLog;
import pay.sdk.core.manager.state.SdkState;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝调起完成 后, 处理支付结果的handler 去主线程执行,可更改UI 判断支付宝支付结果工作流
 *
 */
public final class PayResultHandler extends Handler {

    public final PayMethodActivity activity;

    /**
     * The implicit super() call binds the handler to the Looper of the thread that constructs it,
     * so it must be built on a thread that has a Looper, and handleMessage runs on that thread.
     */
    public PayResultHandler(PayMethodActivity activity) {
        this.activity = activity;
    }

    /**
     * msg.obj is the map from payV2 that AlipayPayThread sends. The resultStatus becomes one of
     * four respCodes, and every path ends with deliverResult() and an SDK state reset.
     */
    public final void handleMessage(Message msg) {
        // A message without obj is treated as an empty map, which leaves resultStatus at "0" and
        // ends in the default case.
        Map resultMap = msg.obj == null ? new HashMap() : (Map) msg.obj;
        SdkLog.debug(resultMap);
        Map dataMap = null;
        if (null != resultMap) {
            dataMap = new HashMap();
            // This default is used when the map has no resultStatus key; it matches no case, so
            // the result is reported as unknown with PE010.
            String resultStatus = "0";
            for (Object o : resultMap.keySet()) {
                String key = (String) o;
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = (String) resultMap.get(key);
                    continue;
                }
                if (TextUtils.equals(key, "result")) {
                    resultMap.get(key);
                    continue;
                }
                if (TextUtils.equals(key, "memo")) {
                    resultMap.get(key);
                }
            }

            // For example, "6002" gives CALL_MHT_FAIL with PE002's name as errorCode and its
            // message as respMsg, while "8000" and "4000" both give CALL_MHT_FAIL with PE004.
            switch (Integer.valueOf(resultStatus)) {
                case 6001: // 用户取消
                    dataMap.put("respCode", PayResultCode.CALL_MHT_CANCEL.getCode());
                    break;
                case 9000: // 成功判断为成功
                    dataMap.put("respCode", PayResultCode.CALL_MHT_SUCCESS.getCode());
                    break;
                case 8000: // 支付结果确认中 算做失败
                    dataMap.put("respCode", PayResultCode.CALL_MHT_FAIL.getCode());
                    dataMap.put("errorCode", PayErrorCode.PE004.name());
                    dataMap.put("respMsg", PayErrorCode.PE004.getMessage());
                    break;
                case 6002: // 网络连接出错 算做失败
                    dataMap.put("respCode", PayResultCode.CALL_MHT_FAIL.getCode());
                    dataMap.put("errorCode", PayErrorCode.PE002.name());
                    dataMap.put("respMsg", PayErrorCode.PE002.getMessage());
                    break;
                case 4000: // 支付失败 算做失败
                    dataMap.put("respCode", PayResultCode.CALL_MHT_FAIL.getCode());
                    dataMap.put("errorCode", PayErrorCode.PE004.name());
                    dataMap.put("respMsg", PayErrorCode.PE004.getMessage());
                    break;
                default: // 其他我们规定为未知结果
                    dataMap.put("respCode", PayResultCode.CALL_MHT_UNKNOWN.getCode());
                    dataMap.put("errorCode", PayErrorCode.PE010.name());
                    dataMap.put("respMsg", PayErrorCode.PE010.getMessage());
                    break;
            }
        }
        // errorCode and respMsg stay null for success and cancel, since only the other cases put
        // them.
        String respCode = (String) dataMap.get("respCode");
        String errorCode = (String) dataMap.get("errorCode");
        String respMsg = (String) dataMap.get("respMsg");
        // Each respCode picks its own reporter call: success calls onSuccess, cancel clears the
        // reporter, fail records the code and message, and unknown records only the message.
        if (PayResultCode.CALL_MHT_SUCCESS.getCode().equals(respCode)) {
            ErrorHolder.reporter.onSuccess();
        }
        if (PayResultCode.CALL_MHT_FAIL.getCode().equals(respCode)) {
            ErrorHolder.reporter.report(errorCode, respMsg);
        }
        if (PayResultCode.CALL_MHT_CANCEL.getCode().equals(respCode)) {
            ErrorHolder.reporter.clear();
        }
        if (PayResultCode.CALL_MHT_UNKNOWN.getCode().equals(respCode)) {
            ErrorHolder.reporter.report(respMsg);
        }
        activity.deliverResult();
        SdkState.instance.reset();
    }
}
