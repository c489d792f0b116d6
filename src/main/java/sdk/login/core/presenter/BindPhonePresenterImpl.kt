/*
 * The presenter forwards both requests to one BindPhoneModel and turns the model's callback into
 * view calls. The view may be absent after the screen went away, so every view call is a safe
 * call.
 */
package sdk.login.core.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.BindPhoneModel
import sdk.login.core.contract.BindPhonePresenter
import sdk.login.core.contract.BindPhoneView

class BindPhonePresenterImpl : BaseMvpPresenter<BindPhoneView>(), BindPhonePresenter {
    // a bind-and-login's failure is toasted by its BindPhoneCallback
    private var andLogin = false
    private val model = BindPhoneModel().apply {
        callback = object : BindPhoneModel.Callback {
            override fun onFail(data: ResponseBean<*>) {
                // Failures are toasted here only while this presenter has not started a
                // bind-and-login.
                if (!andLogin) GMToastUtils.show(data.msg)
            }

            override fun bindSuccess() {
                view?.bindSuccess()
            }

            override fun bindAndLoginSuccess(data: ResponseBean<LoginBean>) {
                view?.bindAndLoginSuccess(data)
            }
        }
    }

    override fun bindPhone(phone: String, code: String) = model.bindPhone(phone, code)

    override fun bindAndLogin(phone: String, code: String, isCancel: Int, uToken: String) {
        // Set before the request starts, so any failure it reports is already known to come from a
        // bind-and-login.
        andLogin = true
        model.bindAndLogin(phone, code, isCancel, uToken)
    }
}
