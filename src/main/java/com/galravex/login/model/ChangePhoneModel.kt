/*
 * Posts the old phone, the new phone and the code sent to the new phone to change_phone.
 * ChangePhoneCallback reports through this model's callback.
 */
package com.galravex.login.model

import com.galravex.lib.network.net.bean.ResponseBean
import login.callback.ChangePhoneCallback
import sdk.login.core.request.LoginApiRequest

/** Moves the account from its phone to a new one, checked by a code sent to the new one. */
class ChangePhoneModel {
    var callback: Callback? = null

    interface Callback {
        fun onFail(data: ResponseBean<*>)

        fun changeSuccess()
    }

    fun changePhone(oldPhone: String, newPhone: String, code: String) {
        val request = LoginApiRequest("/api/user/change_phone")
        request.callBack = ChangePhoneCallback(this)
        // The server's keys differ from the parameter names: the old number goes as phone and the
        // new one as newphone.
        request.sendPostRequest(mapOf("phone" to oldPhone, "newphone" to newPhone, "code" to code))
    }
}
