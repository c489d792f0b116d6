/*
 * One no-argument hook that carries no account data and no reason.
 */
package com.galravex.login.callback

/** The game learns that the account logged out. */
interface ILogoutCallback {
    fun logout()
}
