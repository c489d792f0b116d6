/*
 * Passes a successful password-change response to the model's callback and to SDKLoginManager, and
 * failures only to the callback.
 */
package login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.model.ChangePassWordModel

class ChangePasswordCallback(@JvmField val model: ChangePassWordModel) : AbsBaseRequest.CallBack<ResponseBean<ChangePhoneBean>>() {
    override fun onRequestDefeat(s: ResponseBean<*>) {
        model.callback?.onFail(s)
    }

    override fun onRequestSuccess(o: ResponseBean<ChangePhoneBean>?) {
        // Widening to a star projection matches what the callback's onSuccess takes.
        val response: ResponseBean<*>? = o as ResponseBean<*>?
        model.callback?.let { callback ->
            response?.let {
                callback.onSuccess(response)
            }
        }
        // This runs whether or not the model has a callback, but a null response skips it.
        response?.let {
            SDKLoginManager.callbackChangeSuccess(it.data as ChangePhoneBean)
        }
    }
}
