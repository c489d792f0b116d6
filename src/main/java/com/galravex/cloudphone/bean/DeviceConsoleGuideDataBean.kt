package com.galravex.cloudphone.bean

/**
 * Every field has a default, so it can be built with no arguments, but the nullable fields can
 * still be null.
 */
data class DeviceConsoleGuideDataBean(
    var btnShow: Boolean = false,
    //是否能领取绑定奖励 true能领取
    var canReceiveBindReward: Boolean = false,
    //是否包含手机 true有手机
    var hasBoundPhone: Boolean = false,
    //是否显示标签 true显示
    var rewardTagShow: Boolean = false,

    //绑定手机获赠时长 单位小时
    var freeTrialDuration: Int? = 0,
    //手机绑定页面地址
    var bindPhonePageUrl: String? = "",
    //打开应用页面链接
    var openAppPageUrl: String? = "",
    //按钮文案
    var btnText: String? = "",
    //标签文案
    var tagText: String? = ""
)
