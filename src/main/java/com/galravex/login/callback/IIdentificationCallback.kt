/*
 * One hook whose only argument is the server's age status, where 0 means not real-named.
 */
package com.galravex.login.callback

/** The game learns the account's real-name (age) state. */
interface IIdentificationCallback {
    fun identificationSuccess(ageStatus: Int)
}
