/*
 * saveLoginInfo writes the preferences first, then sets the X-Token header and
 * HttpConstant.SDK_LOGIN_USER_ID, so the stored login and the in-memory login agree. INSTANCE is
 * one shared handler.
 */
package sdk.login.core.handler

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper

/**
 * Keeps a login: the account in the preferences "xqhy_sp_login" (xqhy_uid, X-Token, username,
 * xqhy_phone, xqhy_age_status, chat_service), where auto login, the account centre and the login module
 * read it, and its token as the X-Token header of every later request.
 */
class LoginResultHandler {
    fun saveLoginInfo(uid: String?, token: String?, userName: String?, mobile: String?, ageStatus: Int?, chatService: String?) {
        // A null argument is saved as "", so it clears the stored value instead of keeping the old
        // one.
        val edit = prefs().edit()
            .putString("xqhy_uid", uid.orEmpty())
            .putString("X-Token", token.orEmpty())
            .putString("username", userName.orEmpty())
            .putString("xqhy_phone", mobile.orEmpty())
            .putString("chat_service", chatService.orEmpty())
        // A null ageStatus writes nothing, so the stored age status stays as it was.
        ageStatus?.let { edit.putInt("xqhy_age_status", it) }
        // commit writes synchronously, so the values are stored before this method returns.
        edit.commit()
        HttpRequestHelper.addHeader("X-Token", token.orEmpty())
        HttpConstant.SDK_LOGIN_USER_ID = uid.orEmpty()
    }

    /** The phone now bound to the account. */
    fun saveMobile(phone: String) {
        prefs().edit().putString("xqhy_phone", phone).commit()
    }

    private fun prefs() = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)

    companion object {
        val INSTANCE = LoginResultHandler()
    }
}
