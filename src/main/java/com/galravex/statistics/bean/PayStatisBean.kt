/*
 * All fields, amount included, are nullable Strings that start null, so an order's values are kept
 * as the text given and nothing here checks or converts them.
 */
package com.galravex.statistics.bean

/**
 * An order as the prepay / charge events report it.
 */
class PayStatisBean {
    var server_id: String? = null
    var server_name: String? = null
    var main_servid: String? = null
    var main_server_name: String? = null
    var role_id: String? = null
    var role_name: String? = null
    var role_level: String? = null
    var order_id: String? = null
    var amount: String? = null
    var channel: String? = null
    var prodid: String? = null
    var job_id: String? = null
    var job_name: String? = null
    var prod_name: String? = null
}
