/*
 * Implementers keep the account and password as mutable, nullable properties; register's default
 * body simply calls login.
 */
package login.contract

/** Logs in with the account and password the screen was opened with. */
interface LoginPresenterContract {
    var account: String?
    var password: String?

    fun login(account: String, password: String)

    /** Registering an offered account is logging in with it. */
    fun register(account: String, password: String) = login(account, password)
}
