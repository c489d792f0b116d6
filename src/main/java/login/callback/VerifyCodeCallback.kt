/*
 * Reports a verification-code request's outcome to the model's callback and, for a success with a
 * body, to SDKLoginManager.
 */
package login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.model.VerificationModel

class VerifyCodeCallback(@JvmField val model: VerificationModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestDefeat(s: ResponseBean<*>) {
        // A failure goes only to the model's callback; SDKLoginManager is not told.
        model.callback?.onFail(s)
    }

    /**
     * onSuccess fires even for a null response; callbackSetSuccess runs only when one exists,
     * receiving data as its toString().
     */
    override fun onRequestSuccess(o: ResponseBean<Any>?) {
        model.callback?.onSuccess()
        o?.let {
            SDKLoginManager.callbackSetSuccess(it.code, it.data.toString())
        }
    }
}
