/*
 * Holds one payment record to submit; OrderStatusCallback picks its submit flag from appear_event.
 */
package com.galravex.tripartite.bean

data class PushDataInfoResponse(
    var product_type: String = "",
    var product_name: String= "",
    var product_id: String= "",
    var order: String= "",
    var payment_channel: String= "",
    var amount: String= "",
    var appear_event: ArrayList<String>? = null
)
