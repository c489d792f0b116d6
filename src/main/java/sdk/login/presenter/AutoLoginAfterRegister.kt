/*
 * Three entry points share one step. Each reads the saved uid from the login preferences into
 * HttpConstant.SDK_LOGIN_USER_ID, then logs an event name, the account and that uid; autoLogin
 * logs "login" and login logs "auto login".
 */
package sdk.login.presenter

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.log.GMLogUtils

/**
 * Runs after each password login, auto login and register: the account now logged in becomes the user
 * that later reports name (HttpConstant.SDK_LOGIN_USER_ID).
 */
class AutoLoginAfterRegister {
    fun autoLogin(account: String) = loggedIn("login", account)

    fun login(userName: String) = loggedIn("auto login", userName)

    fun onRegisterSuccess(account: String) = loggedIn("register", account)

    private fun loggedIn(how: String, account: String) {
        // A missing uid is stored as an empty string, not null; the account argument is only
        // logged, not stored.
        HttpConstant.SDK_LOGIN_USER_ID = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "").orEmpty()
        GMLogUtils.sdkLog("$how: $account (${HttpConstant.SDK_LOGIN_USER_ID})")
    }
}
