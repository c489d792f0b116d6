/*
 * FastRegisterPresenter only holds the view; the two callbacks take it and forward the server's
 * answer to that view. FastRegisterInfoCallback passes the offered account and password on.
 * RegisterCallback does the login work before telling the screen.
 */
package sdk.login.core.presenter

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.PasswordCipher
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.FastRegisterUserDataBean
import com.galravex.login.bean.LoginBean
import sdk.login.core.contract.FastRegisterView
import sdk.login.core.handler.LoginResultHandler
import sdk.login.presenter.AutoLoginAfterRegister

/** The fast register screen's presenter: the requests answer its view through the callbacks below. */
class FastRegisterPresenter : BaseMvpPresenter<FastRegisterView>()

/** The account and password the server offers. */
class FastRegisterInfoCallback(private val presenter: FastRegisterPresenter) :
    AbsBaseRequest.CallBack<ResponseBean<FastRegisterUserDataBean?>>() {
    override fun onRequestSuccess(data: ResponseBean<FastRegisterUserDataBean?>) {
        // A missing view drops the answer silently.
        presenter.view?.getAccountPwdSuccess(data)
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.view?.getAccountPwdError(data)
    }
}

/**
 * The fast register's answer: registering logs the account in, as a password register does (the login is
 * kept, the game told, the account saved for the drop-down), then the screen keeps a picture of it.
 */
class RegisterCallback(private val presenter: FastRegisterPresenter, private val username: String, private val psd: String) :
    AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean>) {
        val bean = data.data
        // The login is kept first, so the X-Token header and user id are set before the game hears
        // of the login.
        LoginResultHandler.INSTANCE.saveLoginInfo(bean.uid, bean.token, bean.userName, bean.mobile, bean.ageStatus, bean.chat_service)
        bean.reigster = 1
        SDKLoginManager.callbackLoginSuccess(bean)
        // The password is stored encrypted with PasswordCipher under sp_account, next to the
        // account name.
        SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE).edit()
            .putString("account", username).putString("password", PasswordCipher.encrypt(psd)).commit()
        // SavePasswordLoginAccount receives the plain psd, not the encrypted one.
        SavePasswordLoginAccount.saveAccount(username, psd)
        presenter.view?.onHandleRegisterSuccess(data)
        AutoLoginAfterRegister().onRegisterSuccess(username)
        // Closing all activities comes last, after the view and the auto login have been told.
        BaseActivity.clearAllActivity()
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        // A failed register goes to the view only; nothing is saved.
        presenter.view?.onHandleRegisterError(data)
    }
}
