/*
 * Holds the listener for a password login's answer. A success goes to loginSuccess. A refusal goes
 * to onFail, whose default body picks the next step from the server's code, so an implementer
 * writes only the five abstract handlers.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

/** Where a password login's answer goes (login.callback.LoginModelCallback tells it). */
class LoginModel {
    var callback: LoginCallback? = null

    interface LoginCallback {
        fun bindPhoneAndLogin(loginDataResponse: ResponseBean<*>)

        fun loginSuccess(loginDataResponse: ResponseBean<LoginBean>)

        fun loginVerify(msg: String)

        fun verifyPhoneLogin(loginDataResponse: ResponseBean<*>)

        fun loginError(loginResult: ResponseBean<*>)

        /** A refused login, by the server's code. */
        fun onFail(loginResult: ResponseBean<*>) {
            // For example, code 2100 passes the whole answer to bindPhoneAndLogin, 2102 passes
            // only msg to loginVerify, and any other code, such as 500, becomes a plain
            // loginError.
            when (loginResult.code) {
                CODE_BIND_PHONE -> bindPhoneAndLogin(loginResult)
                CODE_VERIFY_PHONE -> verifyPhoneLogin(loginResult)
                CODE_LOGIN_VERIFY -> loginVerify(loginResult.msg)
                else -> loginError(loginResult)
            }
        }
    }

    companion object {
        /** the account must bind a phone first (data.uToken) */
        const val CODE_BIND_PHONE = 2100
        /** the login must be confirmed by an SMS code to the account's phone (data.uPhone, data.uToken) */
        const val CODE_VERIFY_PHONE = 2101
        /** a risky login: msg is {"phone", "msg"}, confirmed by a code login to that phone */
        const val CODE_LOGIN_VERIFY = 2102
    }
}
