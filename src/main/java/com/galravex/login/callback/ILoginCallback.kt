/*
 * Two outcomes: the full LoginBean on success, or a code and message on failure.
 */
package com.galravex.login.callback

import com.galravex.login.bean.LoginBean

/** The game learns a login's result. */
interface ILoginCallback {
    fun loginSuccess(data: LoginBean)

    fun loginDefeat(code: Int, msg: String)
}
