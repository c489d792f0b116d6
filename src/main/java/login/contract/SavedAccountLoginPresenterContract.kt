package login.contract

import com.galravex.lib.db.login.PasswordLoginBean

/** Password login with the accounts saved on this device. */
interface SavedAccountLoginPresenterContract {
    fun getAccountList(): List<PasswordLoginBean>

    fun login(account: String, password: String, device_Id: String, is_cancel: Int)

    fun savedAccounts(): List<PasswordLoginBean> = getAccountList()

    fun passwordLogin(account: String, password: String, deviceId: String, is_cancel: Int) =
        login(account, password, deviceId, is_cancel)
}
