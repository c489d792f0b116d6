/*
 * Holds the outcome of an SDK login as plain mutable data: session identity, client credentials,
 * the module list and floating-button settings. The nested classes only group related settings.
 * Apart from the generated data class members such as copy and equals, nothing here has behaviour.
 */
package com.galravex.cloudphone.bean

/**
 * Every parameter has a default, so a no-argument constructor also exists. Most fields are
 * nullable, so readers must still handle null even where a default is given.
 */
data class SDKLoginResultBean(
    var token: String? = "",
    var uid: String? = "",
    var mobile: String? = "",
    var username: String? = "",
    var isGrayEnv: Boolean? = false,
    var fireFoxCloudUid: String? = "",//外部云渠道uid
    var ageStatus: Int? = 0,         //实名认证状态
    var isFirstLogin: Boolean? = false,//是否首次登录

    //云客户端配置
    var clientDTO: ClientDTOBean? = null,
    var appParams: AppParamsBean? = null, //SDK 跳转主App配置
    var moduleList: ArrayList<ModuleBean>? = null, //模块列表
    var sdkIcon: String? = "",
    var sdkH5Version: String? = "",
    var h5Url: String? = "", //h5域名
    var serverVersion: String? = "", //服务器版本号
    var floatPopDismissTimes: Int? = 5000, //弹窗按钮展示时长
    var unreadMsgNum: Int? = 0, //未读消息数目
    var fireFoxFloatIcon: String? = "",
    var h5CustomerUrl: String? = "",
    var timeSlotToShow: String = "",//客服广告弹窗展示时间段
    var cloudPhoneLoadingBg: String = "",//Loading背景图链接
    var appLicenseId: String = "",
    var serverToken: String? = "",
    var proId: String = "",
    var memId: String = "",//会员Id
    var floatConfig: FloatConfigBean? = null,
    var floatPopConfig: FloatPopConfigBean? = null,
    var pollingFrequency: Int? = 5//轮询时间间隔
) {

    /**
     * The expiry is stored as a raw string and is not parsed or checked here.
     */
    data class ClientDTOBean(
        var expiredTimes: String? = "", //失效时间
        var clientToken: String? = "", //调用授权API的Token
        var clientSecretKey: String? = "" //调用授权API的Key
    )

    data class AppParamsBean(
        var open: Int? = 0,
        var packageName: String? = ""
    )

    /**
     * The sort field is a String defaulting to "1", so ordering by it as text puts "10" before "2"
     * unless it is converted first.
     */
    data class ModuleBean(
        var id: String? = "",
        var name: String? = "",
        var icon: String? = "",
        var pullUpWay: Int? = 0,
        var popupPosition: Int? = 0,
        var status: Int? = 0,
        var sort: String? = "1",
        var url: String? = ""
    )

    /**
     * The scale and alpha fields are typed as Number, so they can hold either Int or Double
     * values. A position of 0.4 on a 2000 px tall screen would place the icon 800 px from the top.
     */
    data class FloatConfigBean(
        var initSize: Int? = 60,                     //初始大小
        var isLeft: Boolean? = true,                  //是否左边缘
        var position: Number? = 0.4,                //与屏幕顶边的比例位置
        var highLightScale: Number? = 1.0,            //图标放大系数
        var collapseScale: Number? = 1.0,             //图标缩小系数
        var collapsedVisibleScale: Number? = 0.5,     //收缩后可见比例
        var highLightAlpha: Number? = 1.0,            //全亮时透明度
        var collapseAlpha: Number? = 0.5,             //半透明时透明度
        var autoCollapseDelayMillis: Int? = 3000,    //多少毫秒后半透明
        var isHide: Boolean? = false,                 //是否动态隐藏
        var iconUrl: String? = ""                     //悬浮按钮图片地址
    )

    /**
     * The isOpen field is an Int rather than a Boolean, and every limit defaults to 0.
     */
    data class FloatPopConfigBean(
        var id: String? = "",
        var applicationId: String? = "",
        var isOpen: Int? = 0,//是否开启
        var dailyMaxPopTimes: Int? = 0,//每天最大弹窗次数
        var popHiddenSeconds: Int? = 0,//弹窗关闭后隐藏时间
        var floatText: String? = "",//悬浮按钮文字
        var baiduUuid: String? = ""//百度统计uuid
    )
}
