/*
 * One no-argument hook; no details of the log-off reach the game.
 */
package com.galravex.login.callback

/** The player confirmed a log-off while playing: the game leaves play first. */
interface IExitGameRequestLogOffCallback {
    fun exitGameRequestLogOff()
}
