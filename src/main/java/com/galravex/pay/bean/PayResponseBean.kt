/*
 * Holds one payment response as nullable strings that default to empty, and JsonKey maps the JSON
 * key mweb_url to mWeb_url.
 */
package com.galravex.pay.bean

import com.urlhttp.annotation.JsonKey

data class PayResponseBean(
    var order: String? = "",
    var data: String? = "",
    var url: String? = "",
    var referer: String? = "",
    @field:JsonKey("mweb_url") var mWeb_url: String? = "",
    var order_no: String? = "",
    var status: String? = "",
    var qr_img: String? = "",
    var expire_time: String? = "",
    var ext: String? = ""
)
