/*
 * Posts phone, code, uid and a fixed event of 1 to the code-check request. VerifyCodeCallback
 * receives this model and reports through its callback, which must be set first.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.bean.ResponseBean
import login.callback.VerifyCodeCallback
import sdk.login.core.request.VerifyCodeRequest

/** Checks the code sent for a forgotten password; the answer carries the token that sets the new one. */
class VerificationModel {
    var callback: Callback? = null

    interface Callback {
        fun onFail(data: ResponseBean<*>)

        fun onSuccess()
    }

    fun verify(phone: String, code: String, uid: String) {
        val request = VerifyCodeRequest()
        request.callBack = VerifyCodeCallback(this)
        request.sendPostRequest(mapOf("phone" to phone, "code" to code, "uid" to uid, "event" to 1))
    }
}
