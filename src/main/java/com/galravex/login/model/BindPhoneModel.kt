/*
 * Sends the two phone-binding requests and gives their answers to the matching callbacks in
 * login.callback, which receive this model and report through its callback. bindPhone sends only
 * the phone and its code. bindAndLogin also sends the uToken of the refused login and the SDK's
 * game, channel and signature fields, so one answer can both bind the phone and log the account
 * in.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean
import login.callback.BindCallback
import login.callback.BindPhoneCallback
import sdk.login.core.request.LoginApiRequest

/** Binds a phone to the account, or to a login that needs one (its uToken) and then logs in. */
class BindPhoneModel {
    /**
     * This is the listener the request callbacks reach through this model, so set it before
     * calling bindPhone or bindAndLogin.
     */
    var callback: Callback? = null

    interface Callback {
        fun onFail(data: ResponseBean<*>)

        fun bindSuccess()

        fun bindAndLoginSuccess(data: ResponseBean<LoginBean>)
    }

    fun bindPhone(phone: String, code: String) {
        val request = LoginApiRequest("/api/user/bind_phone")
        request.callBack = BindCallback(this)
        request.sendPostRequest(mapOf("phone" to phone, "code" to code))
    }

    /**
     * The uToken comes from a login the server refused with CODE_BIND_PHONE, and isCancel is
     * passed on to the server unchanged.
     */
    fun bindAndLogin(phone: String, code: String, isCancel: Int, uToken: String) {
        val request = LoginApiRequest("/api/user/bind_phone_login")
        request.callBack = BindPhoneCallback(this)
        request.sendPostRequest(mapOf("phone" to phone, "code" to code, "is_cancel" to isCancel, "utoken" to uToken,
            "gameIdForLogin" to HttpConstant.SDK_GAME_ID, "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
            "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN, "_client_env" to HttpConstant.CLIENT_ENV))
    }
}
