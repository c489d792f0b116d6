/*
 * Callbacks a view implements to hear how an SMS-code login request ended, with the server's
 * response passed either way.
 */
package sdk.login.core.view

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

/** The screen that confirms a login by an SMS code. */
interface VerifyLoginView {
    fun verifyPhoneLoginError(data: ResponseBean<*>)

    fun verifyPhoneLoginSuccess(data: ResponseBean<LoginBean>?)
}
