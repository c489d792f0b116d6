package com.galravex.lib.authentication

import android.app.Activity
import android.content.Context

/**
 * The login module as the SDK drives it (found by SDKServiceUtil.getLoginService).
 */
interface LoginModuleInterface {
    fun loginModuleInit(context: Context, use_login: Int)
    fun getUserId(): String
    fun getUserUserName(): String
    fun onResume(activity: Activity)
    fun onPause()
    fun logout()
    fun exit()
}
