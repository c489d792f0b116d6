/*
 * Sends a username and password login through a lazily created LoginRequest and, on success, saves
 * the credentials and closes every activity. initBeforeView reads the account and password from
 * the view's bundle and installs the callback, so it has to run before login for results to reach
 * these handlers. On failure the server message is only shown as a toast.
 */
package sdk.login.presenter

import android.content.Context
import android.content.SharedPreferences
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.PasswordCipher
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import login.callback.LoginRequest
import login.contract.LoginPresenterContract
import login.contract.LoginView

class LoginPresenter : BaseMvpPresenter<LoginView>(),
    LoginPresenterContract {
    private val accountModel by lazy { LoginRequest() }
    override var account: String? = null
    override var password: String? = null
    override fun initBeforeView() {
        // Both fields default to an empty string when the bundle lacks the key, and stay null when
        // the view has no bundle; either case skips the saving step on success.
        val bundle = view.data
        bundle?.let {
            account = bundle.getString("account", "")
            password = bundle.getString("password", "")
        }

        val loginCallback = object : LoginRequest.LoginCallback {
            override fun onLoginSuccess(loginDataResponse: ResponseBean<LoginBean>) {

                //把账号密码保存到本地的SP
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    //SP 存储
                    val sp = SDKContextHolder.getContext()
                        .getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    val edit: SharedPreferences.Editor = sp.edit()
                    edit.putString("account", account)
                    // The password is stored only after PasswordCipher.encrypt, and commit writes
                    // synchronously before the account is also handed to SavePasswordLoginAccount.
                    edit.putString("password", PasswordCipher.encrypt(password))
                    edit.commit()
                    SavePasswordLoginAccount.saveAccount(account!!, password!!)
                }
                BaseActivity.clearAllActivity()
            }

            override fun onLoginFail(loginResult: ResponseBean<*>) {
                GMToastUtils.show(loginResult.msg)
            }
        }
        accountModel.callback = loginCallback
    }

    /**
     * Only username and password are sent; the account and password properties are not updated
     * here, so the success handler saves the values read from the bundle.
     */
    override fun login(account: String, password: String) {
        val map = mutableMapOf<String, Any>().apply {
            put("username", account)
            put("password", password)
        }
        accountModel.login(map)
    }
}
