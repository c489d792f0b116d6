/*
 * JSON-mapped app parameters: each @JsonKey matches its property name, and every field is
 * nullable, defaulting to an empty string, 0 or false.
 */
package com.hy.trading.bean

import com.urlhttp.annotation.JsonKey

data class AppParamDataBean(
    @JsonKey("appid")
    var appid: String? = "",

    @JsonKey("gameTokenGeneratorUrl")
    var gameTokenGeneratorUrl: String? = "",

    @JsonKey("openExchange")
    var openExchange: Int? = 0,

    @JsonKey("switch")
    var switch: Int? = 0,

    @JsonKey("openBrokerExchange")
    var openBrokerExchange: Int? = 0,

    //游戏是否横竖屏
    @JsonKey("isLandscape")
    var isLandscape: Boolean? = false
)
