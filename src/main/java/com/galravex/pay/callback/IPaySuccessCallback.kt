/*
 * Reported in two stages: first the order placement (order id, pay type, ext), then the payment
 * result.
 */
package com.galravex.pay.callback

/** The game's side of a purchase: the order placed or not, then paid or not. */
interface IPaySuccessCallback {
    fun orderResultSuccess(order: String, payType: Int, ext: String)
    fun orderResultError(msg: String)
    fun payResultSuccess(payType: Int, order: String)
    fun payResultError(msg: String)
}
