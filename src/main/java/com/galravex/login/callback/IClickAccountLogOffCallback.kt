/*
 * One no-argument hook, so the game learns only that the request was made.
 */
package com.galravex.login.callback

/** The player asks to log the account off: the game checks it and calls SDKLoginManager.checkAccountLogOff. */
interface IClickAccountLogOffCallback {
    fun clickAccountLogOff()
}
