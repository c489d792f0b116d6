/*
 * Holds the two request objects for account log-off and two callbacks. Each callback passes its
 * request's outcome to the presenter's view: success or error of the identity check, then of the
 * log-off. A callback keeps its presenter and does nothing when no view is attached.
 */
package sdk.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean
import sdk.login.core.contract.LogOffView
import sdk.login.core.request.LoginApiRequest

/** Account log-off: the owner's identity {name, idcard}, then the log-off {} → AccountLogOffBean. */
class LogOffPresenter : BaseMvpPresenter<LogOffView>() {
    /**
     * Both requests are built once per presenter, each with a fixed path.
     */
    val identityCheckRequest: AbsBaseRequest = LoginApiRequest("/api/user/identity_check")
    val logOffRequest: AbsBaseRequest = LoginApiRequest("/api/user/log_off")
}

class IdentityCheckCallback(private val presenter: LogOffPresenter) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestSuccess(data: ResponseBean<Any>) {
        presenter.view?.identityCheckSuccess(data)
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.view?.identityCheckError(data)
    }
}

/**
 * The success data is typed as AccountLogOffBean; a failure arrives untyped as ResponseBean<*>.
 */
class LogOffPresenterCallback(private val presenter: LogOffPresenter) : AbsBaseRequest.CallBack<ResponseBean<AccountLogOffBean>>() {
    override fun onRequestSuccess(data: ResponseBean<AccountLogOffBean>) {
        presenter.view?.accountLogOffSuccess(data)
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.view?.accountLogOffError(data)
    }
}
