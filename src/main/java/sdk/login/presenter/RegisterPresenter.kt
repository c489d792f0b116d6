/*
 * Registers an account by sending a username and password with type 1 through the same
 * LoginRequest used for login, and treats a successful reply as a finished registration. register
 * stores the credentials on the presenter before the request, so the success callback installed by
 * initAfterView can save them, report the event and start AutoLoginAfterRegister. Failures are
 * always reported. Two specific codes are then routed to a view method, and any other code is
 * shown as a toast.
 */
package sdk.login.presenter

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PasswordCipher
import com.galravex.login.DataReportingManage
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import login.callback.LoginRequest
import login.contract.RegisterPresenterContract
import login.contract.RegisterView

class RegisterPresenter : BaseMvpPresenter<RegisterView>(),
    RegisterPresenterContract {
    var account: String? = null
    var password: String? = null
    private val accountModel by lazy { LoginRequest() }
    override fun initAfterView() {
        val loginCallback = object : LoginRequest.LoginCallback {
            override fun onLoginSuccess(loginDataResponse: ResponseBean<LoginBean>) {

                //注册成功，记录日志
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    DataReportingManage.sendEvent("click_register", "执行注册")
                    GMToastUtils.show("注册成功")
                    //SP 存储
                    val sp = SDKContextHolder.getContext()
                            .getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putString("account", account)
                    edit.putString("password", PasswordCipher.encrypt(password))
                    edit.commit()
                    SavePasswordLoginAccount.saveAccount(account!!, password!!)

                    //注册成功，记录日志
                    Log.d("ZXSKConfig", "registerSuccess: ")

                    // The account is non-empty inside this guard, so the concatenation only turns
                    // it into a non-null String.
                    AutoLoginAfterRegister().onRegisterSuccess("" + account)
                }
                BaseActivity.clearAllActivity()

            }

            override fun onLoginFail(loginResult: ResponseBean<*>) {
                //注册失败，记录日志
                DataReportingManage.sendEvent("click_register", "注册信息错误,code:" + loginResult.code + ",msg:" + loginResult.msg)
                // Each matched code returns early, so no toast is shown; any other code falls
                // through to a toast of the server message.
                when (loginResult.code) {
                    //账号注销中（账号可能已经注销或者正在注销中）
                    20054 -> {
                        viewOf().logOffAccountRegisterError()
                        return
                    }
                    LoginModel.CODE_BIND_PHONE -> {
                        viewOf().bindPhoneAndLogin(loginResult)
                        return
                    }
                }
                GMToastUtils.show(loginResult.msg)
            }
        }
        accountModel.callback = loginCallback
    }
    private fun viewOf(): RegisterView =getView()

    override fun register(account: String, password: String) {
        var map = mutableMapOf<String, Any>().apply {
            put("username", account)
            put("password", password)
            put("type", 1)
        }
        // Set before sending so the success callback reads these values rather than null.
        this.account = account
        this.password = password
        accountModel.login(map)
    }
}
