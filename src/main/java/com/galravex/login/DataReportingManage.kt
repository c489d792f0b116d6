package com.galravex.login

import com.galravex.lib.constant.SDKConstant
// JOIN(statistics): import com.galravex.statistics.StatisManager

/**
 * 数据上报管理类
 */
object DataReportingManage {
    /**
     * Key under which sendEvent attaches a non-empty eventMessage.
     */
    private const val EXTRA_INFO = "extra_info"      //上报事件附加信息使用的key

    const val OPEN_REGISTER = "open_register"     //打开注册界面
    const val OPEN_LOGIN = "open_login"        //打开登录界面
    const val OPEN_FREE_LOGIN = "open_freelogin"    //打开免登录界面

    const val CLICK_FREE_LOGIN = "click_freelogin"
    const val CLICK_FREE_LOGIN_LOGIN = "click_freelogin_login"
    const val CLICK_FREE_LOGIN_SENDCODE = "click_freelogin_sendcode"
    const val CLICK_996REGISTER = "click_996register"

    const val OPEN_FORGET_PASSWORD = "open_forgetpassword"
    const val CLICK_FORGET_PASSWORD = "click_forgetpassword"
    const val CLICK_FORGET_PASSWORD_NEXT = "click_forgetpassword_next"
    const val CLICK_FORGET_PASSWORD_SEND_CODE = "click_forgetpassword_sendcode"
    const val CLICK_FORGET_PASSWORD_SUBMIT = "click_forgetpassword_submit"

    const val OPEN_IDVERIFY = "open_idverify"   //打开实名认证界面
    const val CLICK_IDVERIFY = "click_idverify"  //实名认证点击
    const val OPEN_VERIFY = "open_verify"     //打开手机验证码界面
    const val FAIL_OPEN_LOGIN = "failopen_login"  //打开登录界面失败
    const val CLICK_LOGIN = "click_login"      //点击登陆按钮
    const val CLICK_REGISTER = "click_register"   //点击注册

    const val CLICK_VERIFY_NEXT = "click_verify_next"
    //修改密码
    const val OPEN_CHANGE_PASSWORD = "open_changepassword" //打开修改密码界面
    //向统计SDK发送事件
    fun sendEvent(eventName: String, eventMessage: String? = null) {
        // Null and empty messages both send the bare event, so an extra_info entry never carries
        // an empty string. Every event is tagged with the main app id.
        if (eventMessage.isNullOrEmpty()) {
            // JOIN(statistics): StatisManager.setOnEvent(eventName, SDKConstant.MAIN_APP_ID)
        } else {
            // Single-entry map, for example extra_info to the message text.
            val mapMessage = mutableMapOf(
                EXTRA_INFO to eventMessage
            )
            // JOIN(statistics): StatisManager.setOnEvent(eventName, SDKConstant.MAIN_APP_ID, mapMessage)
        }
    }
}
