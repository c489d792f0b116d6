/*
 * Handles the server reply to a one-click login started from AutoLoginActivity. A failure shows
 * the server message, calls quitActivity on the shared QuickLogin and opens the password page. A
 * success stores user_cancel in SDKLoginManager.accountLogOffing. It then either shows the log-off
 * dialog or saves the login, reports success and calls quitActivity.
 */
package com.galravex.login.view

import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import sdk.login.core.handler.LoginResultHandler

internal class OnePassLoginCallback(private val activity: AutoLoginActivity) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.d(activity.TAG, "一键登录失败${data?.msg}${data?.code}")
        GMToastUtils.show("${data?.msg}")
        val quickLogin = SDKLoginManager.quickLogin
        quickLogin?.quitActivity()
        activity.gotoLoginPage()
    }

    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        if (data != null && data.data != null) {
            SDKLoginManager.accountLogOffing = data.data.user_cancel
            // Returning here saves nothing and skips quitActivity. An OK press in the dialog
            // restarts the flow through yiDunLogin(1).
            if (SDKLoginManager.accountLogOffing == 1) {
                val string = activity.getString(ProxyUtils.getString(activity, "str_account_logOffIng_desc"))
                activity.showLogOffDialog(string)
                return
            }
            GMToastUtils.show("登录成功")
            LoginResultHandler.INSTANCE.saveLoginInfo(data.data.uid, data.data.token, data.data.userName,
                    data.data.mobile, data.data.ageStatus, data.data.chat_service)
            SDKLoginManager.callbackLoginSuccess(data.data)
            val quickLogin = SDKLoginManager.quickLogin
            quickLogin?.quitActivity()
        }
    }
}
