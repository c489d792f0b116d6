/*
 * Forwards a phone change (old phone, new phone, code) to ChangePhoneModel. A failure shows the
 * server's message as a toast, and a success calls changeSuccess on the attached view, if there is
 * one.
 */
package sdk.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.model.ChangePhoneModel
import sdk.login.core.contract.ChangePhonePresenter
import sdk.login.core.contract.ChangePhoneView

class ChangePhonePresenterImpl : BaseMvpPresenter<ChangePhoneView>(), ChangePhonePresenter {
    private val model = ChangePhoneModel().apply {
        callback = object : ChangePhoneModel.Callback {
            override fun onFail(data: ResponseBean<*>) {
                // The view isn't told of the failure; the user sees only the toast.
                GMToastUtils.show(data.msg)
            }

            override fun changeSuccess() {
                view?.changeSuccess()
            }
        }
    }

    override fun changePhone(oldPhone: String, newPhone: String, code: String) = model.changePhone(oldPhone, newPhone, code)
}
