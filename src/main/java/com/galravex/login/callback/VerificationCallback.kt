/*
 * One hook that is given an int code once the reset code is accepted.
 */
package com.galravex.login.callback

/** The game learns that a password-reset code was accepted. */
interface VerificationCallback {
    fun verificationSuccess(code: Int)
}
