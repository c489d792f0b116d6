/*
 * Reports a phone-change result to the model's callback and, on success, saves the phone number
 * stored earlier in the "changephone" preferences.
 */
package login.callback

import android.content.Context
import android.content.SharedPreferences
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.model.ChangePhoneModel
import sdk.login.core.handler.LoginResultHandler

class ChangePhoneCallback(@JvmField val model: ChangePhoneModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {

    override fun onRequestDefeat(s: ResponseBean<*>) {
        model.callback?.onFail(s)
    }

    override fun onRequestSuccess(o: ResponseBean<Any>?) {
        // Both the notification and the save sit inside this block, so nothing is saved when the
        // model has no callback.
        model.callback?.let {
            it.changeSuccess()
            //保存手机号
            val shp: SharedPreferences = SDKContextHolder.context.getSharedPreferences("changephone", Context.MODE_PRIVATE)
            // A missing key gives the empty-string default, and that value is then saved.
            val phone = shp.getString("phone","")
            LoginResultHandler.INSTANCE.saveMobile(phone!!)
        }
    }
}
