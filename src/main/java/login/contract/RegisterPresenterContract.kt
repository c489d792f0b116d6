/*
 * Declares a single register call that takes the account and password as non-null strings.
 */
package login.contract

interface RegisterPresenterContract {
    fun register(account: String, password: String)
}
