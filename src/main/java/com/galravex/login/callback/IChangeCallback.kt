/*
 * Tells the game either the account found for a forgotten password or an error code with its key.
 */
package com.galravex.login.callback

import com.galravex.login.bean.ChangePhoneBean

/** The game learns how finding a forgotten password's account went. */
interface IChangeCallback {
    fun changeSuccess(data: ChangePhoneBean)

    fun changeError(code: Int, key: String)
}
