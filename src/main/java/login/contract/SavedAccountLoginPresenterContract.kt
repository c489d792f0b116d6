/*
 * savedAccounts lists the device's stored logins; passwordLogin sends an account with the device
 * id and an is_cancel flag.
 */
package login.contract

import com.galravex.lib.db.login.PasswordLoginBean

/** Password login with the accounts saved on this device. */
interface SavedAccountLoginPresenterContract {
    fun savedAccounts(): List<PasswordLoginBean>

    fun passwordLogin(account: String, password: String, deviceId: String, is_cancel: Int)
}
