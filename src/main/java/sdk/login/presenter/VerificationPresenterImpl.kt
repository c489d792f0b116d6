/*
 * Forwards a verify call (phone, code, uid) to VerificationModel. A failure shows the server's
 * message as a toast; a success calls changeSuccess on the attached ChangePhoneView.
 */
package sdk.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.model.VerificationModel
import sdk.login.core.contract.VerificationPresenter
import sdk.login.core.contract.ChangePhoneView

class VerificationPresenterImpl : BaseMvpPresenter<ChangePhoneView>(), VerificationPresenter {
    private val model = VerificationModel().apply {
        callback = object : VerificationModel.Callback {
            override fun onFail(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }

            override fun onSuccess() {
                view?.changeSuccess()
            }
        }
    }

    override fun verify(phone: String, code: String, uid: String) = model.verify(phone, code, uid)
}
