/*
 * Holds the order status reply and its records to push.
 */
package com.galravex.tripartite.bean

data class PayResponseBean(
    /*支付状态 1已支付*/
    var payStatus: Int = 0,
    /*要推送的接口*/
    var pushData: ArrayList<PushDataInfoResponse>? = null
)
