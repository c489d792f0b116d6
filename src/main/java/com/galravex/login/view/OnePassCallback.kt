/*
 * Receives the quick-login SDK's token. On success it posts the token, the access code and
 * isCancel to the one-key login request, and picks the answer's callback from the type of the
 * activity that started the login. On failure it shows the message, closes the quick-login page
 * and opens the password login screen instead.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.OneKeyLoginCallback
import com.galravex.login.SDKLoginManager
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import sdk.login.core.request.OneKeyLoginRequest

/**
 * The quick-login token of a one-key login, sent to the server; its answer goes to the callback of the
 * screen that started the login (auto login, password login, or the manager's own from the game).
 */
class OnePassCallback(private val activity: Activity, private val isCancel: Int) : QuickLoginTokenListener {
    override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
        val request = OneKeyLoginRequest()
        // Any activity that is neither of these two screens, such as one of the game's own, gets
        // OneKeyLoginCallback.
        request.callBack = when (activity) {
            is AutoLoginActivity -> OnePassLoginCallback(activity)
            is PasswordLoginActivity -> YiDunTokenLoginCallBack(activity)
            else -> OneKeyLoginCallback(activity)
        }
        request.sendPostRequest(mapOf("token" to YDToken, "accessToken" to accessCode, "is_cancel" to isCancel,
            "gameIdForLogin" to HttpConstant.SDK_GAME_ID, "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
            "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN, "_client_env" to HttpConstant.CLIENT_ENV))
    }

    override fun onGetTokenError(YDToken: String, msg: String) {
        GMToastUtils.show(msg)
        // quickLogin may be null; then only the toast is shown and the password screen is opened.
        SDKLoginManager.quickLogin?.quitActivity()
        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
    }
}
