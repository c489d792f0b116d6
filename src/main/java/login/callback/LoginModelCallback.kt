/*
 * Handles the login request's answer. A failure goes to the model's callback, then to
 * SDKLoginManager, and then the UserSession is cleared. A success stores user_cancel on
 * SDKLoginManager and tells the model's callback. Unless that flag is 1, it then saves the login
 * info, reports success to the manager and clears the session.
 */
package login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import sdk.login.core.handler.LoginResultHandler
import sdk.login.floating.ui.session.UserSession

class LoginModelCallback(@JvmField val model: LoginModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

    /**
     * Listeners hear of the failure before the session is cleared.
     */
    override fun onRequestDefeat(s: ResponseBean<*>) {
        model.callback?.onFail(s)
        // The code and message come from the same failed response the model's callback received.
        SDKLoginManager.callbackLoginDefeat(s.code,s.msg)
        UserSession.getInstance().clear()
    }

    override fun onRequestSuccess(o: ResponseBean<LoginBean>?) {
        // A null response is dropped without telling any listener.
        if (o == null) {
            return
        }
        val response: ResponseBean<LoginBean> = o
        // The flag is stored before loginSuccess, so the check below reads this response's
        // user_cancel.
        SDKLoginManager.accountLogOffing = response.data.user_cancel
        model.callback?.loginSuccess(response)

        //保存用户信息
        response.data.let {
            // When the flag is 1, login info is not saved and the manager is not notified, though
            // the model callback was already told.
            if (SDKLoginManager.accountLogOffing == null || SDKLoginManager.accountLogOffing != 1) {
                // Saving happens before the manager is told of success.
                LoginResultHandler.INSTANCE.saveLoginInfo(it.uid,
                    it.token, it.userName, it.mobile, it.ageStatus, it.chat_service)
                SDKLoginManager.callbackLoginSuccess(response.data)
                // The session is cleared after a saved success as well as after a failure.
                UserSession.getInstance().clear()
            }
        }
    }

}
