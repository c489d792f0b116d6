/*
 * Posts the typed account name to find_account. ChangePasswordCallback is given this model and
 * reports through its callback, so set the callback before checkAccount.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.bean.ResponseBean
import login.callback.ChangePasswordCallback
import sdk.login.core.request.LoginApiRequest

/** Finds the account of a forgotten password (its uid, name and phone). */
class ChangePassWordModel {
    var callback: Callback? = null

    interface Callback {
        fun onFail(data: ResponseBean<*>)

        fun onSuccess(data: ResponseBean<*>)
    }

    fun checkAccount(account: String) {
        val request = LoginApiRequest("/api/user/find_account")
        request.callBack = ChangePasswordCallback(this)
        request.sendPostRequest(mapOf("username" to account))
    }
}
