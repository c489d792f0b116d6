/*
 * Singleton that gates payment requests, launches PayActivity and relays pay and order outcomes to
 * the caller's callback. onPayInit stores the permission type and, when the bridge class exists,
 * calls its static init by reflection. getPayGame goes on only when that type is 1 and the PayBean
 * fields are filled, so onPayInit must run first. The accepted callback is kept in
 * mPlaceOrderCallback, and the four relay methods forward to it, doing nothing when none is set. A
 * later accepted request replaces the callback. queryOrderStatus posts an order number with an
 * OrderStatusCallback.
 */
package com.galravex.pay

import android.content.Context
import android.content.Intent
import android.util.Log

import com.urlhttp.json.JsonConverter
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.SdkReflectUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.pay.bean.PayBean
import com.galravex.pay.callback.IPaySuccessCallback

import sdk.core.pay.request.OrderStatusRequest
import sdk.core.pay.util.PayResourceUtils as ResUtils

object GMPayManager {
    /**
     * mType starts at 0, so until onPayInit(1) runs every getPayGame call is refused.
     */
    private var mType = 0

    /**
     * 支付回调
     */
    private var mPlaceOrderCallback: IPaySuccessCallback? = null

    /**
     * 支付方法
     */
    @JvmStatic
    fun getPayGame(
        context: Context,
        payBean: PayBean,
        callback: IPaySuccessCallback
    ) {
        // The refusal returns before the callback is used, so the caller hears nothing back for
        // this request.
        if (mType != 1) {
            Log.e("SDKConfigure", "支付模块没有权限,请联系运营获取权限")
            GMToastUtils.show(ResUtils.getString(context, "xqhy_pay_no_payment_permission"))
            return
        }
        // If any required field is empty, no activity starts and the request's own callback hears
        // the order error; the callback of a pay under way is kept.
        if (payBean.price.isEmpty() || payBean.role_id.isEmpty() || payBean.role_name
                .isEmpty() ||
            payBean.server_id.isEmpty() || payBean.server_name.isEmpty()
        ) {
            Log.e("GMPayManager", "支付参数可能为空")
            callback.orderResultError("支付参数可能为空")
        } else {
            // The callback is stored before startActivity, so any relay method called from then on
            // reaches this callback.
            mPlaceOrderCallback = callback
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("payBean", payBean)
            context.startActivity(intent)
        }
    }

    /**
     * Applies the same checks as the three-argument overload and also puts params, turned into
     * JSON, under "customParam"; a null params is passed to objectToJson unchanged.
     */
    @JvmStatic
    fun getPayGame(
        context: Context,
        payBean: PayBean,
        params: Map<String, Any>?,
        callback: IPaySuccessCallback
    ) {
        if (mType != 1) {
            Log.e("SDKConfigure", "支付模块没有权限,请联系运营获取权限")
            GMToastUtils.show(ResUtils.getString(context, "xqhy_pay_no_payment_permission"))
            return
        }
        if (payBean.price.isEmpty() || payBean.role_id.isEmpty() || payBean.role_name
                .isEmpty() ||
            payBean.server_id.isEmpty() || payBean.server_name.isEmpty()
        ) {
            Log.e("GMPayManager", "支付参数可能为空")
            callback.orderResultError("支付参数可能为空")
        } else {
            mPlaceOrderCallback = callback
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra("payBean", payBean)
            intent.putExtra("customParam", JsonConverter.objectToJson(params))
            context.startActivity(intent)
        }
    }

    fun onPayInit(type: Int) {
        // The type is stored before the bridge call, so it takes effect even if that call fails,
        // and the success line is logged in either case.
        mType = type
        val context = SDKContextHolder.getContext()
        // When the class is absent the call is skipped; a failed call comes back as a failed
        // Result and is only logged as a warning.
        if (SdkReflectUtils.classExists("com.cloud.bridge.BridgeManager")) {
            val r = SdkReflectUtils.callStaticResult<Any>("com.cloud.bridge.BridgeManager", "init", context)
            r.onFailure {
                GMLogUtils.w("BridgeSdkHelper", "call BridgeManager failed: init, $it")
            }
        }
        Log.i("SDKConfigure", "支付模块初始化成功")
    }

    fun payErrorCallback(error: String) {
        mPlaceOrderCallback?.payResultError(error)
    }

    fun payOrderErrorCallback(error: String) {
        mPlaceOrderCallback?.orderResultError(error)
    }

    fun payOrderSuccessCallback(order: String, payType: Int, ext: String) {
        mPlaceOrderCallback?.orderResultSuccess(order, payType, ext)
    }

    fun paySuccessCallback(payType: Int, order: String) {
        mPlaceOrderCallback?.payResultSuccess(payType, order)
    }

    /**
     * 退出时调用，注销 BridgeManager
     */
    fun exit() {
        // Reverses the bridge init from onPayInit but leaves mType and the stored callback
        // unchanged.
        if (SdkReflectUtils.classExists("com.cloud.bridge.BridgeManager")) {
            val r = SdkReflectUtils.callStaticResult<Any>("com.cloud.bridge.BridgeManager", "unregister")
            r.onFailure {
                GMLogUtils.w("BridgeSdkHelper", "call BridgeManager failed: unregister, $it")
            }
        }
    }

    private const val TAG = "GMPAY"

    //查询订单状态
    fun queryOrderStatus(context: Context, orderId: String, payType: Int) {
        // mType is not checked here, so an order query works before onPayInit; only order_no goes
        // in the request body, while payType and context go to the callback.
        val mRequest = OrderStatusRequest()
        mRequest.setCallBack(OrderStatusCallback(payType, orderId, context))
        val map: MutableMap<String, String> = mutableMapOf()
        map["order_no"] = orderId
        mRequest.sendPostRequest(map)
    }
}
