/*
 * Carries a purchase from the game to PayCodeActivity as an intent extra, which is why it is
 * Serializable. Its fields become the order request's keys through JSON conversion, where userId
 * is renamed to uid. Every field defaults to an empty string.
 */
package com.galravex.pay.bean

import java.io.Serializable

/**
 * A purchase as the game asks for it (GN_buyItemWithYB's keys). price, role_id, role_name, server_id
 * and server_name are required; userId is the logged-in user, sent as uid.
 */
class PayBean : Serializable {
    var price: String = ""
    var role_id: String = ""
    var role_name: String = ""
    var server_id: String = ""
    var server_name: String = ""
    var game_id: String = ""
    var main_servid: String = ""
    var main_server_name: String = ""
    var trade_no: String = ""
    var props_name: String = ""
    var payplatform2cp: String = ""
    var userId: String = ""
    var prodid: String = ""
    var role_level: String = ""
    var job_id: String = ""
    var job_name: String = ""
}
