/*
 * Handles an order status reply: when it reports payment, it deletes the stored order and submits
 * each pushed record to TripartiteSdkManager with flag 0 or 1, chosen from that record's events;
 * otherwise it only logs.
 */
package com.galravex.tripartite

import android.util.Log
import com.galravex.lib.db.pay.PayOrderSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.tripartite.bean.PayResponseBean

class OrderStatusCallback(private val order: String) : AbsBaseRequest.CallBack<ResponseBean<PayResponseBean>>() {
    override fun onRequestSuccess(data: ResponseBean<PayResponseBean>?) {
        val bean = data?.data
        val list = bean?.pushData
        // Only payStatus 1 counts as paid; a null body or any other status goes to the failure log
        // and leaves the stored order in place.
        if (bean != null && bean.payStatus == 1) {
                PayOrderSql.delete(order)
                list?.forEach {
                    val events = it.appear_event
                    // No events means one submit with 0; otherwise each "active_pay" or
                    // "key_action" entry submits once, so ["active_pay","key_action"] submits
                    // twice and other entries are skipped.
                    if (events.isNullOrEmpty()) {
                        TripartiteSdkManager.submitPayment(it,0)
                    }else {
                        for (i in events){
                            if (i == "active_pay") {
                                TripartiteSdkManager.submitPayment(it, 0)
                            }else if(i == "key_action") {
                                TripartiteSdkManager.submitPayment(it, 1)
                            }
                        }

                    }
                }
                Log.d("GMPAY","Order query and payment succeeded")
        } else {
            Log.d("GMPAY","Order query payment failed")
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.d("GMPAY","Order interface query failed")
    }

}
