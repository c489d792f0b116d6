package com.galravex.cloudphone.bean

/**
 * This is not a data class, so toString is written by hand. open starts at -1, which is neither 0
 * nor 1.
 */
class SDKOnlineTimeResultBean {
    //在线时长 单位：分钟。
    var onlineMinute: Int? = 0
    //是否开启 0 未开启  1 开启
    var open: Int? = -1
    //显示显示需要的在线时长  单位：分钟。
    var showIconNeedMinute: Int? = 0

    //游戏的充值权益 非空 代表当前游戏有权益  ""  表示没有   比如 1折低，  5分钟 免费
    var payTag: String? = ""

    //不弹出原因  比如当日已弹过
    var openReason: String? = ""

    override fun toString(): String {
        return "SDKOnlineTimeResultBean(onlineMinute=$onlineMinute, open=$open, showIconNeedMinute=$showIconNeedMinute, payTag=$payTag, openReason=$openReason)"
    }


}
