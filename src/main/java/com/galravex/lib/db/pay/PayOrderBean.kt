package com.galravex.lib.db.pay

/**
 * An order not yet known to be paid (table pay_order).
 */
data class PayOrderBean(var order: String?, var price: String?, var prodId: String?, var time: String?)
