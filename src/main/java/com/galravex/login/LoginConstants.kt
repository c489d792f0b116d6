/*
 * Holds the login module's request codes, field keys, registration and bind types, and two mutable
 * values shared at runtime.
 */
package com.galravex.login

/**
 * 登录模块使用的常量
 */
object LoginConstants {
    const val CODE_LOGIN_REQUEST = 1
    const val CODE_LOGIN_RESULT = -1


    const val ACCOUNT = "account"
    const val PASSWORD = "password"

    const val REGISTER_TYPE_TOURIST = 0//游客
    const val REGISTER_TYPE_PASSWORD = 1//密码
    const val REGISTER_TYPE_PHONE = 2//手机

    const val TYPE_BIND_PHONE = 1 //绑定手机
    const val TYPE_CHANGE_BIND_PHONE = 0//换绑手机

    const val IS_REGISTER = 1 //注册


    /**
     * 登录相关参数错误码
     */
    val LOGIN_PARAMS_ERROR_CODE: Int
        get() = -100

    /**
     * 登录相关参数错误消息
     */
    val LOGIN_PARAMS_ERROR_MSG: String
        get() = "登录相关参数异常"

    /**
     * Written by LoginModuleService.loginModuleInit with the caller's login type.
     */
    var USE_LOGIN = 0 //记录当前使用的登录类型

    /**
     * LoginModuleService.onResume reads this to choose between showing and hiding the session
     * view.
     */
    var isLogin = false

}
