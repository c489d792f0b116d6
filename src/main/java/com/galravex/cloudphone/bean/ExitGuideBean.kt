package com.galravex.cloudphone.bean

/**
 * isOpen is an Int flag, not a Boolean; both counts default to 0.
 */
data class ExitGuideBean(
    //引导id
    var id: String? = "",
    //游戏id
    var applicationId: String? = "",
    //是否开启弹窗
    var isOpen: Int? = 0,
    //登录一天能弹窗num次
    var dailyMaxPopTimes: Int? = 0,
    //要跳转的的url
    var pageUrl: String? = "",
    //页面名称
    var pageName: String? = ""
)
