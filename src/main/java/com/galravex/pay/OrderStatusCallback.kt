/*
 * Handles one order-status answer. A status of "success" reports the payment through GMPayManager
 * with this order's pay type and id and then deletes the locally stored order. Any other status,
 * or an answer without a body, reports the generic pay-fail text.
 */
package com.galravex.pay

import android.content.Context
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.pay.bean.PayResponseBean
import sdk.core.pay.util.PayResourceUtils

/** The answer to one order query, told to the game: paid (the local row goes) or not. */
class OrderStatusCallback(private val payType: Int, private val orderId: String, private val context: Context) :
    AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {

    override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {
        if (data?.data?.status == "success") {
            GMPayManager.paySuccessCallback(payType, orderId)
            PayOrderSql.delete(orderId)
        } else {
            GMPayManager.payErrorCallback(PayResourceUtils.getString(context, "xqhy_pay_fail"))
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        // A failed request uses the server's message when there is one, and otherwise the same
        // pay-fail text.
        GMPayManager.payErrorCallback(data?.msg ?: PayResourceUtils.getString(context, "xqhy_pay_fail"))
    }
}
