package com.galravex.login.bean

/**
 * Desc: GM悬浮盒子数据实体类
 */
class LoadSDKDataBean(
    var buttons: ButtonDataBean? = null,
    var invoice_h5: String? = "" // 代金券订单列表地址
) {
    /**
     * Missing fields default to empty strings and privacy 0, which hides the entry.
     */
    data class ButtonDataBean(var gift_url: String? = "", // -gift 礼包中心
                              var contact_url: String? = "", // -contact 客服
                              var privacy: Int? = 0, // privacy 0 隐藏 1显示 （防沉迷设置入口控制）
    )

}
