/*
 * Presenter and view contracts for the login screens: a presenter takes the input and starts a
 * request, and its view hears the outcome. Each view call pairs with a presenter call; bindPhone
 * ends in bindSuccess and bindAndLogin in bindAndLoginSuccess.
 */
package sdk.login.core.contract

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean
import com.galravex.login.bean.FastRegisterUserDataBean
import com.galravex.login.bean.LoginBean

interface BindPhonePresenter {
    fun bindPhone(phone: String, code: String)

    /**
     * Binds the phone and logs the account in in one step; isCancel and uToken are passed to the
     * model as given.
     */
    fun bindAndLogin(phone: String, code: String, isCancel: Int, uToken: String)
}

interface BindPhoneView {
    fun bindSuccess()

    fun bindAndLoginSuccess(data: ResponseBean<LoginBean>)
}

interface ChangePhonePresenter {
    fun changePhone(oldPhone: String, newPhone: String, code: String)
}

/** A screen that moves on once its step succeeded. */
interface ChangePhoneView {
    fun changeSuccess()
}

interface VerificationPresenter {
    fun verify(phone: String, code: String, uid: String)
}

interface FastRegisterView {
    fun getAccountPwdSuccess(data: ResponseBean<FastRegisterUserDataBean?>)

    fun getAccountPwdError(data: ResponseBean<*>)

    fun onHandleRegisterError(data: ResponseBean<*>)

    fun onHandleRegisterSuccess(data: ResponseBean<*>)
}

/**
 * Each of its two steps, the identity check and the log-off, has its own success call and its own
 * error call.
 */
interface LogOffView {
    fun identityCheckError(data: ResponseBean<*>)

    fun identityCheckSuccess(data: ResponseBean<*>)

    fun accountLogOffError(data: ResponseBean<*>)

    fun accountLogOffSuccess(data: ResponseBean<AccountLogOffBean>)
}

interface LoginVerifyRemindPresenter {
    fun login(phone: String, code: String, isCancel: Int)
}

interface LoginVerifyRemindView {
    fun loginSuccess(data: ResponseBean<LoginBean>)
}
