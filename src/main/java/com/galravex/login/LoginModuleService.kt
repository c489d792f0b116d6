/*
 * Implements LoginModuleInterface for the login module. exit and logout both go to
 * SDKLoginManager.logout, user id and name are read from the "xqhy_sp_login" preferences, and the
 * UserSession floating view is hidden on pause and refreshed on resume. loginModuleInit stores the
 * login type and sets the init flag before it calls SDKLoginManager.init.
 */
package com.galravex.login

import android.app.Activity
import android.content.Context
import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.lib.constant.SDKConstant
import sdk.login.floating.ui.session.SessionPostTask
import sdk.login.floating.ui.session.UserSession

class LoginModuleService : LoginModuleInterface {
    override fun exit() {
        SDKLoginManager.logout()
    }

    override fun getUserId(): String {
        // A missing uid gives an empty string.
        return SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            .getString("xqhy_uid", "")!!
    }

    /**
     * A missing username gives an empty string.
     */
    override fun getUserUserName(): String {
        return SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            .getString("username", "")!!
    }

    override fun loginModuleInit(context: Context, use_login: Int) {
        Log.i("SDKConfigure", "登录模块初始化--------")
        LoginConstants.USE_LOGIN = use_login
        SDKConstant.IS_INIT_LOGIN = true
        SDKLoginManager.init(context)
        Log.i("SDKConfigure", "登录模块初始化完成")
    }

    override fun logout() {
        SDKLoginManager.logout()
    }

    override fun onPause() {
        // While the customer-service portrait flag is set, the session view is not touched.
        if (SDKConstant.gameCustomerServiceCurrentPortrait) return
        val account = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            .getString("X-Token", "")!!;
        // Only hides the view when a non-empty X-Token is stored.
        if (account.length > 0) {
            UserSession.getInstance().hide()
        }
    }

    override fun onResume(activity: Activity) {
        // Set before the early return, so the latest resumed activity is always recorded.
        UserSession.currentActivity = activity
        if (SDKConstant.gameCustomerServiceCurrentPortrait) return
        if (LoginConstants.isLogin) {
            if (UserSession.getInstance().isShowing) {
                // Dismissed and then updated, so the view shows fresh state when it is shown
                // again.
                UserSession.getInstance().dismiss()
            }
            UserSession.getInstance().update()
            val session = UserSession.getInstance()
            // 在界面布局完成后再显示
            try {
                if (!session.isShowing) {
                    val decorView = UserSession.currentActivity.window.decorView
                    decorView.post(SessionPostTask(session, decorView))
                }
            } catch (e: Exception) {
            }
        } else {
            // When not logged in, the session view is only hidden.
            UserSession.getInstance().hide()
        }
    }
}
