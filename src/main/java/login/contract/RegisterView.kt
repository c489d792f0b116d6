package login.contract

import com.galravex.lib.network.net.bean.ResponseBean

/** The register screen: what a refused register asks of it. */
interface RegisterView {
    /** The account must bind a phone (data.uToken). */
    fun bindPhoneAndLogin(data: ResponseBean<*>)

    /** The account name belongs to an account being logged off. */
    fun logOffAccountRegisterError()
}
