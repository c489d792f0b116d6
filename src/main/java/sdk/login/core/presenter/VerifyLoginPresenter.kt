/*
 * The presenter holds one LoginApiRequest on the verify login path for its screen to send.
 * VerifyLoginCallback forwards the answer to that presenter's view.
 */
package sdk.login.core.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean
import sdk.login.core.request.LoginApiRequest
import sdk.login.core.view.VerifyLoginView

/** A login confirmed by an SMS code: {utoken, code, is_cancel, login params} → LoginBean. */
class VerifyLoginPresenter : BaseMvpPresenter<VerifyLoginView>() {
    val model: AbsBaseRequest = LoginApiRequest("/api/user/verify_login")
}

class VerifyLoginCallback(private val presenter: VerifyLoginPresenter) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        // A null answer is passed to the view as it came, so the view must accept null.
        presenter.view?.verifyPhoneLoginSuccess(data)
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.view?.verifyPhoneLoginError(data)
    }
}
