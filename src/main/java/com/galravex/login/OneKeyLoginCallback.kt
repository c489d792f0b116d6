/*
 * Turns the server reply to a one-key login into the next screen. A reply with a payload either
 * stops at the account-cancellation dialog or finishes the login. Finishing the login saves the
 * session through LoginResultHandler, reports to SDKLoginManager and closes the QuickLogin page. A
 * reply without a payload, or a failed request, leads to PasswordLoginActivity.
 */
package com.galravex.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.bean.LoginBean
import com.galravex.login.view.PasswordLoginActivity
import sdk.login.core.handler.LoginResultHandler

/**
 * 一键登录回调
 */
class OneKeyLoginCallback(val activity: Activity) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        if (data != null && data.data != null) {
            // accountLogOffing is written before the check, so SDKLoginManager keeps the flag even
            // when the login stops here.
            SDKLoginManager.accountLogOffing = data.data.user_cancel
            // A user_cancel of 1 returns before any login info is saved or any success is
            // reported.
            if (SDKLoginManager.accountLogOffing != null && SDKLoginManager.accountLogOffing == 1) {
                SDKLoginManager.showLogOffDialogForYiDun(activity, activity.getString(ProxyUtils.getString(
                    activity, "str_account_logOffIng_desc")))
                return
            }
            GMToastUtils.show("登录成功")
            LoginResultHandler.INSTANCE.saveLoginInfo(data.data.uid,
                data.data.token,
                data.data.userName,
                data.data.mobile,
                data.data.ageStatus,
                data.data.chat_service
            )
            SDKLoginManager.callbackLoginSuccess(data.data)
            // Closes the QuickLogin page only after the game has been told of the success; this is
            // skipped when quickLogin was never created.
            SDKLoginManager.quickLogin?.quitActivity()
        } else activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.d("SDKLoginManager", "一键登录失败" + data?.msg + data?.code)
        GMToastUtils.show("" + data?.msg)
        // Closes the QuickLogin page before opening the password page, so a failure always ends on
        // password login.
        SDKLoginManager.quickLogin?.quitActivity()
        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
    }
}
