/*
 * Handles the response of a request that binds a phone and logs the user in, typed with LoginBean,
 * and reports the outcome to the model's callback and to SDKLoginManager.
 */
package login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.BindPhoneModel
import sdk.login.core.handler.LoginResultHandler
import sdk.login.floating.ui.session.UserSession

class BindPhoneCallback(@JvmField val model: BindPhoneModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

    /**
     * A failure is reported three ways: to the model's callback, as a toast, and as a login
     * failure to SDKLoginManager.
     */
    override fun onRequestDefeat(s: ResponseBean<*>) {
        model.callback?.onFail(s)
        GMToastUtils.show(s.msg)
        SDKLoginManager.callbackLoginDefeat(s.code,s.msg)
    }

    override fun onRequestSuccess(o: ResponseBean<LoginBean>?) {
        // A null response does nothing, so no callback runs.
        o?.let {
            SDKLoginManager.accountLogOffing = it.data.user_cancel
            // A user_cancel value of 1 skips saving the session and the login-success report, but
            // bindAndLoginSuccess still runs below.
            if (SDKLoginManager.accountLogOffing==null||SDKLoginManager.accountLogOffing!=1){
                LoginResultHandler.INSTANCE.saveLoginInfo(it.data.uid,
               it.data.token, it.data.userName, it.data.mobile, it.data.ageStatus, it.data.chat_service)
                SDKLoginManager.callbackLoginSuccess(it.data)
                UserSession.getInstance().clear()
            }
            model.callback?.bindAndLoginSuccess(it)
        }
    }
}
