/*
 * Forwards the outcome of a bind request to the callback held by the given BindPhoneModel, if one
 * is set.
 */
package login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.model.BindPhoneModel

class BindCallback(@JvmField val model: BindPhoneModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {

    override fun onRequestDefeat(s: ResponseBean<*>) {
        model.callback?.onFail(s)
    }

    override fun onRequestSuccess(o: ResponseBean<Any>?) {
        model.callback?.bindSuccess()
    }
}
