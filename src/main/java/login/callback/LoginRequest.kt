/*
 * Sends a registration POST through RegisterRequest and reports the result to an optional
 * LoginCallback. On success it saves the returned account details through LoginResultHandler, sets
 * the LoginBean's reigster flag, notifies SDKLoginManager and then the callback, in that order. On
 * failure only the callback hears about it. The callback field is read when the response arrives,
 * so it must be set by then.
 */
package login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import sdk.login.core.handler.LoginResultHandler
import sdk.login.core.request.RegisterRequest

class LoginRequest {

    /**
     * Results are dropped without error while this is null.
     */
    @JvmField
    var callback: LoginCallback? = null

    fun login(params: MutableMap<String, Any>) {
        val vRequest = RegisterRequest()
        vRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            override fun onRequestDefeat(data: ResponseBean<*>) {
                callback?.onLoginFail(data)
            }

            override fun onRequestSuccess(o: ResponseBean<LoginBean>?) {
                val loginBeanResponseBean = o
                // A null response saves nothing and invokes no callback.
                loginBeanResponseBean?.let {
                    LoginResultHandler.INSTANCE.saveLoginInfo(
                        loginBeanResponseBean.data.uid,
                        loginBeanResponseBean.data.token,
                        loginBeanResponseBean.data.userName,
                        loginBeanResponseBean.data.mobile,
                        loginBeanResponseBean.data.ageStatus,
                        loginBeanResponseBean.data.chat_service
                    )
                    // The flag is set before the data is handed on, so SDKLoginManager and the
                    // callback both see 1.
                    loginBeanResponseBean.data.reigster = 1
                    SDKLoginManager.callbackLoginSuccess(loginBeanResponseBean.data)
                    callback?.onLoginSuccess(loginBeanResponseBean)
                }
            }
        })
        // This writes into the caller's map and replaces any _client_env value already there.
        params["_client_env"] = HttpConstant.CLIENT_ENV
        vRequest.sendPostRequest(params)
    }

    interface LoginCallback {
        fun onLoginSuccess(data: ResponseBean<LoginBean>)
        fun onLoginFail(defeat: ResponseBean<*>)
    }
}
