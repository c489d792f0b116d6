/*
 * Sends the account check to ChangePassWordModel and routes its answer. A failure goes to
 * SDKLoginManager's change-error callback with the server's code and message; a success goes to
 * the attached view's changeSuccess.
 */
package sdk.login.module.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.model.ChangePassWordModel
import sdk.login.module.contract.FindPwdPresenterContract
import sdk.login.module.contract.FindPwdView

/** Forgotten password, first step: finds the account (login.callback.ChangePasswordCallback goes on from there). */
class FindPwdPresenter : BaseMvpPresenter<FindPwdView>(), FindPwdPresenterContract {
    private val model = ChangePassWordModel().apply {
        callback = object : ChangePassWordModel.Callback {
            override fun onFail(data: ResponseBean<*>) {
                SDKLoginManager.callbackChangeError(data.code, data.msg)
            }

            override fun onSuccess(data: ResponseBean<*>) {
                // When no view is attached, the success is dropped.
                view?.changeSuccess()
            }
        }
    }

    override fun checkAccount(account: String) = model.checkAccount(account)
}
