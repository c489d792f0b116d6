/*
 * Drives password login for the saved-account screen. It loads previously saved accounts from
 * PasswordLoginSql, tells the view whether to offer them in a drop-down, and sends password logins
 * whose results come back through a LoginModel callback. initBeforeView must fill the list before
 * initAfterView checks its size, and initAfterView must install the callback before passwordLogin
 * is called. Each result reaches the view only while the view is attached. A successful login also
 * stores the credentials unless an account log-off is in progress.
 */
package sdk.login.presenter

import android.content.Context
import android.content.SharedPreferences
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PasswordCipher
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import login.callback.LoginModelCallback
import login.callback.LoginVerifyModel
import login.contract.PasswordLoginView
import login.contract.SavedAccountLoginPresenterContract
import login.request.PasswordLoginRequest

class SavedAccountLoginPresenter : BaseMvpPresenter<PasswordLoginView>(),
    SavedAccountLoginPresenterContract {
    private val loginModel by lazy { LoginModel() }
    private val verifyModel = LoginVerifyModel()
    /**
     * savedAccounts() hands out this same list rather than a copy, so later additions are visible
     * to callers.
     */
    private var savedAccounts: MutableList<PasswordLoginBean> = mutableListOf()

    override fun savedAccounts(): List<PasswordLoginBean> {
        return savedAccounts
    }

    var account: String? = null
    var password: String? = null

    override fun initAfterView() {
        // One saved account is enough to show the drop-down; an empty list hides it.
        if (savedAccounts.size > 0) {
            //有保存过的账号密码,显示弹框,可选择账号密码输入
            if (isViewAttached()) {
                view.showAccountDropDownList(true)
            }

        } else {
            //没有保存过的账号密码,不显示下拉列表
            if (isViewAttached()) {
                view.showAccountDropDownList(false)
            }
        }

        val loginCallback = object : LoginModel.LoginCallback {
            override fun bindPhoneAndLogin(loginDataResponse: ResponseBean<*>) {
                if (isViewAttached()) {
                    view.bindPhoneAndLogin(loginDataResponse)
                }
            }

            override fun loginSuccess(loginDataResponse: ResponseBean<LoginBean>) {

                // The view is told about success before the log-off check, so it is notified even
                // when the credentials are not saved.
                if (isViewAttached()) {
                    view.loginSuccess(loginDataResponse)
                }
                //账号注销中暂停保存账号信息
                if (SDKLoginManager.accountLogOffing == 1) return
                //把账号密码保存到本地的SP
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    //SP 存储
                    val sp = SDKContextHolder.getContext()
                        .getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putString("account", account)
                    edit.putString("password", PasswordCipher.encrypt(password))
                    edit.commit()
                    SavePasswordLoginAccount.saveAccount(account!!, password!!)
                }
            }

            override fun loginVerify(msg: String) {
                if (isViewAttached()) {
                    view.loginVerify(msg)
                }
            }

            override fun verifyPhoneLogin(loginDataResponse: ResponseBean<*>) {
                if (isViewAttached()) {
                    view.verifyPhoneLogin(loginDataResponse)
                }
            }

            override fun loginError(loginResult: ResponseBean<*>) {
                if (isViewAttached()) {
                    view.loginError(loginResult)
                }
                // The toast is shown even when no view is attached.
                GMToastUtils.show(loginResult.msg)
            }
        }
        loginModel.callback = loginCallback
    }

    override fun initBeforeView() {
        var query: Collection<PasswordLoginBean> = PasswordLoginSql.query()
        // Results are appended without clearing the list, so calling this twice would list each
        // account twice.
        if (!query.isEmpty()) {
            //查询出的历史账号放入此列表
            savedAccounts.addAll(query)
        }
    }

    /**
     * Each call builds a new PasswordLoginRequest whose LoginModelCallback reports back into
     * loginModel, so the callback installed by initAfterView handles the reply.
     */
    override fun passwordLogin(account: String, password: String, deviceId: String, is_cancel: Int) {
        val map = mutableMapOf<String, Any>().apply {
            put("username", account)
            put("password", password)
            put("device_id", deviceId)
            put("is_cancel", is_cancel)
        }
        // Stored before sending so loginSuccess saves exactly the credentials that were submitted.
        this.account = account
        this.password = password
        val loginRequest = PasswordLoginRequest().apply {
            setCallBack(LoginModelCallback(loginModel))
        }
        // The game, channel, signature and client environment values from HttpConstant go into
        // every request alongside the user's fields.
        map.put("gameIdForLogin", HttpConstant.SDK_GAME_ID)
        map.put("channelIdForLogin", HttpConstant.SDK_CHANNEL_ID)
        map.put("sdkParamsSign", HttpConstant.SDK_PARAMS_SIGN)
        map.put("_client_env", HttpConstant.CLIENT_ENV)
        loginRequest.sendPostRequest(map)
    }
}
