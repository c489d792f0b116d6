/*
 * Handles the server's reply to a quick-login token request for PasswordLoginActivity. A
 * pending-logoff account gets that activity's dialog; any other account is saved, reported as
 * logged in, and the QuickLogin screen is closed.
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

class YiDunTokenLoginCallBack(private val activity: PasswordLoginActivity) :
    AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {

        if (data == null || data.data == null) return
        // Stored globally before the check, so PasswordLoginActivity.loginSuccess() later reads
        // this same value.
        SDKLoginManager.accountLogOffing = data.data.user_cancel
        val is_log_Off: Int? = SDKLoginManager.accountLogOffing
        if (is_log_Off == 1) {
            val ch = activity.getString(
                ProxyUtils.getString(
                    activity,
                    "str_account_logOffIng_desc"
                )
            )
            // Passing true makes confirming retry through yiDunLogin(1), provided this call
            // creates the dialog holder.
            activity.showLogOffDialog(true, ch)

        } else {
            GMToastUtils.show("登录成功")
            LoginResultHandler.INSTANCE.saveLoginInfo(
                data.data.uid, data.data.token,
                data.data.userName, data.data.mobile,
                data.data.ageStatus,
                data.data.chat_service
            )
            SDKLoginManager.callbackLoginSuccess(data.data)
            SDKLoginManager.quickLogin?.quitActivity()
        }

    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.d(activity.TAG, "一键登录失败" + data?.msg + data?.code)
        GMToastUtils.show("" + data?.msg)

        // The QuickLogin screen also closes on failure, after the message toast.
        SDKLoginManager.quickLogin?.quitActivity()
    }
}
