/*
 * Declares the forgotten-password view as an alias of ChangePhoneView and the presenter's one
 * account check.
 */
package sdk.login.module.contract

typealias FindPwdView = sdk.login.core.contract.ChangePhoneView

interface FindPwdPresenterContract {
    fun checkAccount(account: String)
}
