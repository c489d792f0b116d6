/*
 * Takes no arguments, so the channel reports only whether payment succeeded.
 */
package com.galravex.pay.callback

/** Told by a pay channel (PayLauncher, NowPayManager) when its payment has ended. */
interface PayCallback {
    fun payResultSuccess()
    fun payResultError()
}
