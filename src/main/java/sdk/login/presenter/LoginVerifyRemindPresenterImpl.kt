/*
 * Posts a phone, an SMS code and is_cancel, together with the SDK's game id, channel id, sign and
 * client environment, to the code-login endpoint. On success user_cancel is stored on
 * SDKLoginManager. Unless that value is 1, the login is saved, reported to the game as a success
 * and the floating session window is cleared. The view hears every success; a failure is shown as
 * a toast and reported to the game as a login defeat.
 */
package sdk.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import sdk.login.core.contract.LoginVerifyRemindPresenter
import sdk.login.core.contract.LoginVerifyRemindView
import sdk.login.core.handler.LoginResultHandler
import sdk.login.core.request.LoginApiRequest
import sdk.login.floating.ui.session.UserSession

/** Login with a phone and its SMS code: {phone, code, is_cancel, login params} → LoginBean. */
class LoginVerifyRemindPresenterImpl : BaseMvpPresenter<LoginVerifyRemindView>(), LoginVerifyRemindPresenter {
    override fun login(phone: String, code: String, isCancel: Int) {
        // Each call builds a new request, so every login carries its own callback.
        val request = LoginApiRequest("/api/user/code_login")
        request.callBack = object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            override fun onRequestSuccess(data: ResponseBean<LoginBean>) {
                val bean = data.data
                // Stored before the check, so SDKLoginManager holds the flag whichever branch
                // runs.
                SDKLoginManager.accountLogOffing = bean.user_cancel
                // When user_cancel is 1, nothing is saved and no login callback fires; the view
                // below still gets the response.
                if (bean.user_cancel != 1) {
                    LoginResultHandler.INSTANCE.saveLoginInfo(bean.uid, bean.token, bean.userName, bean.mobile, bean.ageStatus, bean.chat_service)
                    SDKLoginManager.callbackLoginSuccess(bean)
                    // clear drops the singleton, so the next getInstance builds a fresh window
                    // that reads the newly saved username.
                    UserSession.getInstance().clear()
                }
                view?.loginSuccess(data)
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
                SDKLoginManager.callbackLoginDefeat(data.code, data.msg)
            }
        }
        request.sendPostRequest(mapOf("phone" to phone, "code" to code, "is_cancel" to isCancel,
            "gameIdForLogin" to HttpConstant.SDK_GAME_ID, "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
            "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN, "_client_env" to HttpConstant.CLIENT_ENV))
    }
}
