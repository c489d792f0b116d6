/*
 * One pay option sent by the server; pay_way takes the same values as payType, such as 3 and 4.
 */
package com.galravex.pay.bean

/** One pay method the server offers for a purchase; folding 1 = its promotion rows start folded. */
class PayListBean {
    var pay_way: Int = 0
    var main_title: String = ""
    var promotion_title: String = ""
    var promotion_channel: String = ""
    var folding: Int = 0
}
