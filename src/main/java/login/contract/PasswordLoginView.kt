/*
 * Calls the presenter makes on the screen: the account list toggle and each login outcome.
 * Failures arrive as a raw ResponseBean, and success is typed as LoginBean.
 */
package login.contract

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

/** The password login screen as its presenter drives it. */
interface PasswordLoginView {
    fun showAccountDropDownList(isShow: Boolean)

    fun loginError(data: ResponseBean<*>)

    fun loginSuccess(data: ResponseBean<LoginBean>)

    fun loginVerify(msg: String)

    fun bindPhoneAndLogin(data: ResponseBean<*>)

    fun verifyPhoneLogin(data: ResponseBean<*>)
}
